// Stand-in for the host platform's data entity: the properties of one loaded row by name.
package kd.bos.dataentity.entity;

import java.util.Map;

public class DynamicObject {

    private final Map<String, Object> values;

    public DynamicObject(Map<String, Object> values) {
        this.values = values;
    }

    /**
     * Null where the property is empty or was not loaded.
     */
    public String getString(String prop) {
        Object value = values.get(prop.toLowerCase());
        return value == null ? null : value.toString();
    }
}
