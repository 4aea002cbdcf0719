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
    // the model's bean accessors of the field's own type, when it has them: values go through them
    private final java.lang.reflect.Method getter;
    private final java.lang.reflect.Method setter;

    ModelField(java.lang.reflect.Field field, Field a) {
        field.setAccessible(true);
        this.field = field;
        String cap = Character.toUpperCase(field.getName().charAt(0)) + field.getName().substring(1);
        this.getter = accessor(field.getDeclaringClass(), "get" + cap, field.getType(), null);
        this.setter = accessor(field.getDeclaringClass(), "set" + cap, void.class, field.getType());
        this.column = a.map().isEmpty() ? field.getName() : a.map();
        this.key = Arrays.asList(a.attributes()).contains(FieldAttribute.PRIMARY_KEY);
        this.unique = Arrays.asList(a.attributes()).contains(FieldAttribute.UNIQUE);
        this.nullable = a.nullable();
        this.defvalue = a.defvalue();
        TableIndex ti = field.getAnnotation(TableIndex.class);
        this.indexes = ti == null ? new String[0] : ti.names();
        this.reference = field.getAnnotation(ExternalReference.class);
    }

    private static java.lang.reflect.Method accessor(Class<?> c, String name, Class<?> returns, Class<?> param) {
        try {
            java.lang.reflect.Method m = param == null ? c.getMethod(name) : c.getMethod(name, param);
            return m.getReturnType() == returns ? m : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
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
            return getter != null ? getter.invoke(model) : field.get(model);
        } catch (IllegalAccessException | java.lang.reflect.InvocationTargetException e) {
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
            if (v != null || !field.getType().isPrimitive()) {
                if (setter != null)
                    setter.invoke(model, v);
                else
                    field.set(model, v);
            }
        } catch (IllegalAccessException | IllegalArgumentException | java.lang.reflect.InvocationTargetException e) {
            SMMException x = new SMMException("cannot set " + field.getName() + " from '" + v + "': " + e.getMessage());
            x.initCause(e);
            throw x;
        }
    }
}
