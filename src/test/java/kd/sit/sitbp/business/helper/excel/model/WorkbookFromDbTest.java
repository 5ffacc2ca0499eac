/*
 * Tests that WorkbookInfoGenerator builds a workbook from the itc_excel_temp row that has a given
 * template number. It returns null where the number matches no row or is empty, where the
 * parameters are null, or where the generator class does not exist. The test seeds an in-memory H2
 * database and points the data service at it through kd.orm.url before generating.
 */
package kd.sit.sitbp.business.helper.excel.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class WorkbookFromDbTest {

    @Test
    void generatesWorkbookNamedAfterTheTemplateRecord() throws SQLException {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database after this connection closes, so the
        // seeded rows are still there when the generator opens its own connection. INIT creates
        // the table from schema.sql.
        String url = "jdbc:h2:mem:excel_temp;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'";
        System.setProperty("kd.orm.url", url);
        try (Connection connection = DriverManager.getConnection(url);
             PreparedStatement insert = connection.prepareStatement(
                 "INSERT INTO itc_excel_temp (id, number, filename) VALUES (?, ?, ?)")) {
            for (Object[] values : new Object[][] {{1L, "T001", "工资条"}, {2L, "T002", "考勤表"}}) {
                for (int i = 0; i < values.length; i++) {
                    insert.setObject(i + 1, values[i]);
                }
                insert.executeUpdate();
            }
        }
        String name = WorkbookFromDb.class.getName();

        WorkbookInfo info = WorkbookInfoGenerator.generateWith(name,
            Collections.singletonMap(WorkbookFromDb.TEMP_NUMBER, "T002"));

        // The name is the T002 record's filename with .xlsx appended.
        assertEquals("考勤表.xlsx", info.fullName());
        assertNull(WorkbookInfoGenerator.generateWith(name, Collections.singletonMap(WorkbookFromDb.TEMP_NUMBER, "T404")));
        assertNull(WorkbookInfoGenerator.generateWith(name, Collections.singletonMap(WorkbookFromDb.TEMP_NUMBER, "")));
        assertNull(WorkbookInfoGenerator.generateWith(name, null));
        assertNull(WorkbookInfoGenerator.generateWith("no.such.Generator",
            Collections.singletonMap(WorkbookFromDb.TEMP_NUMBER, "T002")));
    }
}
