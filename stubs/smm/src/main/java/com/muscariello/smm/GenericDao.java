// Stand-in for the persistence library com.muscariello.smm, written for this project from its callers.
package com.muscariello.smm;

import com.muscariello.smm.annotations.ExternalReferenceType;
import com.muscariello.smm.annotations.Field;
import com.muscariello.smm.annotations.Model;
import com.muscariello.smm.warn.SMMWarning;
import com.muscariello.smm.warn.WarningOutputWriter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Table access for one @Model class over JDBC. Rows map to model objects by column name.
 * <p>
 * Deletion: the rows to delete are first sent to every listener with pretend=true (any
 * DeletionException stops everything), then with pretend=false, then deleted. The listeners of a
 * deleted object are the ones added with addDeletionListener plus, while the registry is enabled,
 * every registered DAO whose model has an @ExternalReference to the object's class. A DAO told
 * of a deletion applies its references (BLOCK_DELETION refuses while rows point at the id,
 * CASCADE_DELETION deletes those rows through its own delete on the real pass and checks them on
 * the pretend pass) and then always calls its customDeletionEventHandling, alreadyHandled telling
 * whether its references covered that class.
 */
public class GenericDao<T, PK> implements DeletionListener, DeletionEventProducer {
    protected static final String VALDIATION_PATTERN_NATURAL_NUMBER = "[0-9]+";

    private static final Map<Class<?>, GenericDao<?, ?>> REGISTRY = new LinkedHashMap<>();
    private static boolean registryEnabled;

    private final Class<T> modelClass;
    private final SMMDBConn connection;
    private final String table;
    private final String modelName;
    private final List<ModelField> fields = new ArrayList<>();
    private ModelField key;
    private final List<DeletionListener> listeners = new ArrayList<>();
    private WarningOutputWriter warningWriter;

    public GenericDao(Class<T> modelClass, SMMDBConn connection) throws SMMException {
        Model model = modelClass.getAnnotation(Model.class);
        if (model == null)
            throw new SMMException(modelClass.getName() + " is not a @Model");
        this.modelClass = modelClass;
        this.connection = connection;
        this.table = model.map();
        this.modelName = model.name().isEmpty() ? model.map() : model.name();
        List<Class<?>> chain = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != Object.class; c = c.getSuperclass())
            chain.add(0, c);
        for (Class<?> c : chain)
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                Field a = f.getAnnotation(Field.class);
                if (a != null) {
                    ModelField mf = new ModelField(f, a);
                    fields.add(mf);
                    if (mf.key)
                        key = mf;
                }
            }
        if (key == null)
            throw new SMMException(modelClass.getName() + " has no PRIMARY_KEY field");
        if (registryEnabled)
            REGISTRY.put(getClass(), this);
    }

    // ---- registry

    public static void enableRegistry(boolean enable) {
        registryEnabled = enable;
    }

    public static boolean isRegistryEnabled() {
        return registryEnabled;
    }

    /** The DAO of that class built last while the registry was enabled, or null. */
    public static <D extends GenericDao<?, ?>> D genericDaoForClass(Class<D> daoClass) {
        return daoClass.cast(REGISTRY.get(daoClass));
    }

    // ---- description

    public String getTableName() {
        return table;
    }

    public ModelField getPrimaryKey() {
        return key;
    }

    public ModelField getFieldByFieldName(String name) {
        for (ModelField f : fields)
            if (f.getFieldName().equals(name))
                return f;
        return null;
    }

    public SMMDBConn getDBConnection() {
        return connection;
    }

    /** The SQL literal of a value: NULL, 1/0 for booleans, numbers as they are, text quoted. */
    public String escapeData(Class<?> type, Object value) {
        if (value == null)
            return "NULL";
        if (value instanceof Boolean)
            return ((Boolean) value) ? "1" : "0";
        if (value instanceof Number && type != String.class)
            return value.toString();
        return "'" + value.toString().replace("'", "''") + "'";
    }

    public void createTable() throws SMMException {
        StringBuilder sql = new StringBuilder("create table if not exists ").append(q(table)).append(" (");
        Map<String, List<String>> indexes = new LinkedHashMap<>();
        for (ModelField f : fields) {
            if (f != fields.get(0))
                sql.append(", ");
            sql.append(q(f.column)).append(' ').append(f.sqlType());
            if (f.key)
                sql.append(" PRIMARY KEY AUTOINCREMENT");
            else {
                sql.append(f.nullable ? "" : " NOT NULL").append(f.unique ? " UNIQUE" : "");
                sql.append(f.defvalue.isEmpty() ? "" : " DEFAULT " + f.defvalue);
            }
            for (String name : f.indexes)
                indexes.computeIfAbsent(name, k -> new ArrayList<>()).add(q(f.column));
        }
        execute(sql.append(")").toString());
        // index names are global in an SQLite database: prefix them with the table
        for (Map.Entry<String, List<String>> e : indexes.entrySet())
            execute("create index if not exists " + q(table + "_" + e.getKey()) + " on " + q(table)
                    + " (" + String.join(", ", e.getValue()) + ")");
    }

    // ---- reading

    public T getElement(PK id) throws SMMException {
        List<T> found = query("select * from " + q(table) + " where " + q(key.column) + " = ?", id);
        return found.isEmpty() ? null : found.get(0);
    }

    public List<T> getAllElements() throws SMMException {
        return getElements("");
    }

    /** Rows of "select * from table " + tail, where tail is the caller's where/order/limit text. */
    public List<T> getElements(String tail) throws SMMException {
        return query("select * from " + q(table) + " " + (tail == null ? "" : tail));
    }

    /** Same as getElements(tail); the flag changes nothing in this stand-in. */
    public List<T> getElements(String tail, boolean flag) throws SMMException {
        return getElements(tail);
    }

    public ResultSet freeSelect(String sql) throws SMMException {
        Statement st = null;
        try {
            st = connection.getConnection().createStatement();
            return st.executeQuery(sql);
        } catch (SQLException e) {
            try {
                if (st != null)
                    st.close();
            } catch (SQLException ignored) {
            }
            throw failure(sql, e);
        }
    }

    public void closeResultSet(ResultSet rs) throws SMMException {
        try {
            Statement st = rs.getStatement();
            rs.close();
            if (st != null)
                st.close();
        } catch (SQLException e) {
            throw failure("close", e);
        }
    }

    // ---- saving

    public void save(T m) throws SMMException, SMMValidationException {
        save(Collections.singletonList(m), false);
    }

    public void save(List<T> ms) throws SMMException, SMMValidationException {
        save(ms, false);
    }

    /** Validates every object (required fields, then the DAO's own checks), then inserts those without key (or all, with forceInsert) and updates the others. */
    public void save(List<T> ms, boolean forceInsert) throws SMMException, SMMValidationException {
        for (T m : ms) {
            for (ModelField f : fields)
                if (!f.key && !f.nullable && f.defvalue.isEmpty() && f.get(m) == null)
                    throw new SMMValidationException(f.getFieldName(), 0, "Il campo '" + f.getFieldName() + "' è obbligatorio");
            customValidationProcedure(m);
        }
        for (T m : ms) {
            Object id = key.get(m);
            boolean insert = id == null || forceInsert;
            List<String> cols = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            for (ModelField f : fields) {
                Object v = f.toDb(m);
                // a null with a default leaves the column to its default (insert) or as it is (update)
                if (f.key ? !(insert && id != null) : (v == null && !f.defvalue.isEmpty()))
                    continue;
                cols.add(q(f.column));
                values.add(v);
            }
            if (insert) {
                execute(cols.isEmpty() ? "insert into " + q(table) + " default values"
                        : "insert into " + q(table) + " (" + String.join(", ", cols) + ") values ("
                                + String.join(", ", Collections.nCopies(cols.size(), "?")) + ")", values.toArray());
                if (id == null)
                    key.set(m, select("select last_insert_rowid()", new Object[0], true).get(0));
            } else if (!cols.isEmpty()) {
                values.add(id);
                execute("update " + q(table) + " set " + String.join(" = ?, ", cols) + " = ? where " + q(key.column) + " = ?",
                        values.toArray());
            }
        }
    }

    /** Called on each object before it is saved; DAOs override it with their own checks. */
    protected void customValidationProcedure(T m) throws SMMValidationException {
    }

    // ---- deleting

    @SuppressWarnings("unchecked")
    public int deleteElement(T m) throws SMMException, DeletionException {
        return deleteByPk((PK) key.get(m));
    }

    public int deleteByPk(PK id) throws SMMException, DeletionException {
        return delete(q(key.column) + " = ?", new Object[] { id }, true);
    }

    /** Deletes the rows matching where (the condition without "where"), with deletion events. */
    public int deleteOnCondition(String where) throws SMMException, DeletionException {
        return delete(where, new Object[0], true);
    }

    protected int internalDeleteOnCondition(String where, boolean withEvents) throws SMMException, DeletionException {
        return delete(where, new Object[0], withEvents);
    }

    private int delete(String where, Object[] params, boolean withEvents) throws SMMException, DeletionException {
        if (withEvents) {
            List<T> rows = query("select * from " + q(table) + " where " + where, params);
            fire(rows, true);
            fire(rows, false);
        }
        return execute("delete from " + q(table) + " where " + where, params);
    }

    private void fire(List<T> rows, boolean pretend) throws DeletionException {
        for (T row : rows)
            launchCustomDeletionEvent(row, key.get(row), this, pretend);
    }

    /** Sends one deletion event to this DAO's listeners. */
    protected void launchCustomDeletionEvent(Object deleting, Object id, GenericDao<?, ?> dao, boolean pretend) throws DeletionException {
        List<DeletionListener> targets = new ArrayList<>(listeners);
        if (registryEnabled)
            for (GenericDao<?, ?> d : REGISTRY.values())
                if (d.referenceTo(deleting) != null)
                    targets.add(d);
        List<DeletionListener> done = new ArrayList<>();
        for (DeletionListener l : targets)
            if (done.stream().noneMatch(x -> x == l)) {
                done.add(l);
                l.deletionEvent(deleting, id, dao, pretend);
            }
    }

    private ModelField referenceTo(Object deleting) {
        for (ModelField f : fields)
            if (f.reference != null && f.reference.externalObject().isInstance(deleting))
                return f;
        return null;
    }

    public void addDeletionListener(DeletionListener listener) {
        listeners.add(listener);
    }

    /** Applies this model's references to the deleted object's class, then customDeletionEventHandling. */
    public void deletionEvent(Object deleting, Object id, GenericDao<?, ?> dao, boolean pretend) throws DeletionException {
        boolean handled = false;
        for (ModelField f : fields) {
            if (f.reference == null || !f.reference.externalObject().isInstance(deleting))
                continue;
            handled = true;
            String where = q(f.column) + " = ?";
            try {
                List<T> rows = query("select * from " + q(table) + " where " + where, id);
                if (rows.isEmpty())
                    continue;
                if (f.reference.type() == ExternalReferenceType.BLOCK_DELETION)
                    throw new DeletionException("Impossibile eliminare l'elemento: è in uso in " + rows.size()
                            + " elementi di tipo '" + modelName + "'", 1, deleting);
                if (pretend)
                    fire(rows, true);
                else
                    delete(where, new Object[] { id }, true);
            } catch (SMMException e) {
                throw new DeletionException("Errore nel controllo dei riferimenti in '" + modelName + "': " + e.getMessage(), 2, deleting);
            }
        }
        customDeletionEventHandling(deleting, dao, pretend, handled);
    }

    /** Called on every deletion event this DAO receives; DAOs override it. */
    protected void customDeletionEventHandling(Object deletingObject, GenericDao<?, ?> generatorDao, boolean pretend,
            boolean alreadyHandled) throws DeletionException {
    }

    // ---- warnings and checks

    public void setWarningOutputWriter(WarningOutputWriter writer) {
        this.warningWriter = writer;
    }

    /** Handed to the writer set with setWarningOutputWriter; dropped when none is set. */
    protected void putWarning(SMMWarning warning) {
        if (warningWriter != null)
            warningWriter.putWarning(warning);
    }

    protected void putWarning(String message, Object referred) {
        try {
            if (warningWriter != null)
                putWarning(new SMMWarning(message, referred));
        } catch (SMMException e) {
            // a warning without message is dropped
        }
    }

    protected boolean matchAgainst(String pattern, String value) {
        return value != null && value.matches(pattern);
    }

    // ---- JDBC

    private static String q(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private PreparedStatement prepare(String sql, Object... params) throws SQLException {
        PreparedStatement ps = connection.getConnection().prepareStatement(sql);
        for (int i = 0; i < params.length; i++)
            ps.setObject(i + 1, params[i]);
        return ps;
    }

    private int execute(String sql, Object... params) throws SMMException {
        try (PreparedStatement ps = prepare(sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw failure(sql, e);
        }
    }

    private List<T> query(String sql, Object... params) throws SMMException {
        List<Object> rows = select(sql, params, false);
        @SuppressWarnings("unchecked")
        List<T> models = (List<T>) (List<?>) rows;
        return models;
    }

    /** The rows of a select, as new model objects or (firstColumn) as the raw first column values. */
    private List<Object> select(String sql, Object[] params, boolean firstColumn) throws SMMException {
        try (PreparedStatement ps = prepare(sql, params);
                ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            Map<String, Integer> columns = new HashMap<>();
            for (int i = md.getColumnCount(); i >= 1; i--)
                columns.put(md.getColumnLabel(i).toLowerCase(), i);
            List<Object> out = new ArrayList<>();
            while (rs.next()) {
                if (firstColumn) {
                    out.add(rs.getObject(1));
                    continue;
                }
                T m = modelClass.getDeclaredConstructor().newInstance();
                for (ModelField f : fields) {
                    Integer i = columns.get(f.column.toLowerCase());
                    if (i != null)
                        f.set(m, rs.getObject(i));
                }
                out.add(m);
            }
            return out;
        } catch (SQLException e) {
            throw failure(sql, e);
        } catch (ReflectiveOperationException e) {
            throw failure("new " + modelClass.getName(), e);
        }
    }

    private static SMMException failure(String what, Exception e) {
        SMMException x = new SMMException(e.getMessage() + " [" + what + "]");
        x.initCause(e);
        return x;
    }
}
