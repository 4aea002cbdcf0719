// Stand-in for the persistence library com.muscariello.smm, written for this project from its callers.
package com.muscariello.smm;

import com.muscariello.smm.annotations.ExternalReference;
import com.muscariello.smm.annotations.Field;
import com.muscariello.smm.annotations.FieldAttribute;
import com.muscariello.smm.annotations.TableIndex;

import java.math.BigDecimal;
import java.util.Arrays;

/** Describes one @Field member of a model: its column and how its values go to and from the database. */
public class ModelField {
    final java.lang.reflect.Field field;
    final String column;
    final boolean key;
    final boolean unique;
    final boolean nullable;
    final String defvalue;
    final String[] indexes;
    final ExternalReference reference;

    ModelField(java.lang.reflect.Field field, Field a) {
        field.setAccessible(true);
        this.field = field;
        this.column = a.map().isEmpty() ? field.getName() : a.map();
        this.key = Arrays.asList(a.attributes()).contains(FieldAttribute.PRIMARY_KEY);
        this.unique = Arrays.asList(a.attributes()).contains(FieldAttribute.UNIQUE);
        this.nullable = a.nullable();
        this.defvalue = a.defvalue();
        TableIndex ti = field.getAnnotation(TableIndex.class);
        this.indexes = ti == null ? new String[0] : ti.names();
        this.reference = field.getAnnotation(ExternalReference.class);
    }

    public String getColumnName() {
        return column;
    }

    String getFieldName() {
        return field.getName();
    }

    boolean isNumber(Class<?>... types) {
        return Arrays.asList(types).contains(field.getType());
    }

    String sqlType() {
        if (isNumber(Integer.class, int.class, Long.class, long.class, Boolean.class, boolean.class))
            return "INTEGER";
        return isNumber(Float.class, float.class, Double.class, double.class) ? "REAL" : "TEXT";
    }

    Object get(Object model) {
        try {
            return field.get(model);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The value as written to the database: booleans become 1/0. */
    Object toDb(Object model) {
        Object v = get(model);
        return v instanceof Boolean ? (((Boolean) v) ? 1 : 0) : v;
    }

    /** Sets a value read from the database, converted to the field's type. */
    void set(Object model, Object v) throws SMMException {
        try {
            if (v != null && field.getType() != String.class && field.getType() != Object.class) {
                Number n = v instanceof Number ? (Number) v : new BigDecimal(v.toString().trim());
                if (isNumber(Integer.class, int.class))
                    v = n.intValue();
                else if (isNumber(Long.class, long.class))
                    v = n.longValue();
                else if (isNumber(Boolean.class, boolean.class))
                    v = n.intValue() != 0;
                else if (isNumber(Float.class, float.class))
                    v = n.floatValue();
                else if (isNumber(Double.class, double.class))
                    v = n.doubleValue();
            } else if (v != null && field.getType() == String.class)
                v = v.toString();
            if (v != null || !field.getType().isPrimitive())
                field.set(model, v);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            SMMException x = new SMMException("cannot set " + field.getName() + " from '" + v + "': " + e.getMessage());
            x.initCause(e);
            throw x;
        }
    }
}
