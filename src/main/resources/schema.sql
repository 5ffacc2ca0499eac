CREATE TABLE IF NOT EXISTS itc_excel_temp (
    id BIGINT PRIMARY KEY,
    number VARCHAR(100) NOT NULL,
    sheetinfo VARCHAR,
    cellinfo VARCHAR,
    filename VARCHAR(255)
);
