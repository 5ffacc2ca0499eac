// Stand-in for the host platform's business data service: reads an entity's table over JDBC
// from an H2 database. The system property "kd.orm.url" points it at a database; by default it
// is in memory and created from schema.sql on the classpath.
package kd.bos.servicehelper;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public final class BusinessDataServiceHelper {

    private static final String DEFAULT_URL =
        "jdbc:h2:mem:kd;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:schema.sql'";

    private BusinessDataServiceHelper() {
    }

    /**
     * The first row of the entity's table that meets every filter, with only the selected
     * properties, or null where none does.
     */
    public static DynamicObject loadSingle(String entity, String selectProperties, QFilter[] filters) {
        StringBuilder sql = new StringBuilder("SELECT ").append(selectProperties).append(" FROM ").append(entity);
        for (int i = 0; i < filters.length; i++) {
            sql.append(i == 0 ? " WHERE " : " AND ").append(filters[i].getField())
                .append(' ').append(filters[i].getOp()).append(" ?");
        }
        String url = System.getProperty("kd.orm.url", DEFAULT_URL);
        try (Connection connection = DriverManager.getConnection(url);
             PreparedStatement statement = connection.prepareStatement(sql.toString())) {
            for (int i = 0; i < filters.length; i++) {
                statement.setObject(i + 1, filters[i].getValue());
            }
            try (ResultSet rs = statement.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                Map<String, Object> values = new HashMap<>();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    values.put(rs.getMetaData().getColumnLabel(i).toLowerCase(), rs.getObject(i));
                }
                return new DynamicObject(values);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Load of " + entity + " failed", e);
        }
    }
}
