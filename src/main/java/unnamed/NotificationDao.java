/*
 * Reads build a SimpleSQLiteQuery and go through the private query helper, which maps every cursor
 * row to a NotificationEntity. Writes go through execute, which binds int arguments in order.
 * Every path first calls assertNotSuspendingTransaction and closes its cursor or statement in a
 * finally block, so an exception mid-read still releases it. Inserts are not done here but through
 * insertionAdapter.
 */
package unnamed;

import android.database.Cursor;

import com.vellefen.custom.eatorelaundry.database.dbApp;

import java.util.ArrayList;
import java.util.List;

/** Reads and writes the notification table of a dbApp. A status of 1 is unread, 0 is read. */
public final class NotificationDao {
    public final dbApp database;
    /**
     * Built on this DAO's database, so rows inserted through it land in the same notification
     * table these queries read.
     */
    public final NotificationInsertionAdapter insertionAdapter;

    public NotificationDao(dbApp database) {
        this.database = database;
        this.insertionAdapter = new NotificationInsertionAdapter(database);
    }

    public List<NotificationEntity> getAll() {
        return query(new SimpleSQLiteQuery("SELECT * FROM notification"));
    }

    public int countUnread() {
        database.assertNotSuspendingTransaction();
        final Cursor cursor = database.query(
                new SimpleSQLiteQuery("SELECT COUNT(*) FROM notification WHERE status = ?", new Object[]{1}));
        try {
            // COUNT(*) yields one row; an empty cursor would still give 0 rather than throw.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /** The row with this id, or null when there is none. */
    public NotificationEntity findById(int id) {
        final List<NotificationEntity> rows =
                query(new SimpleSQLiteQuery("SELECT * FROM notification WHERE id = ?", new Object[]{id}));
        // With no matching id the list is empty and null returns; otherwise the first row returns.
        return rows.isEmpty() ? null : rows.get(0);
    }

    public void updateReadStatus(int status, int id) {
        // Arguments bind in order: status fills the first placeholder and id the second, so
        // updateReadStatus(0, 5) marks row 5 as read.
        execute("UPDATE notification SET status = ? WHERE id = ?", status, id);
    }

    public void delete(int id) {
        // An id with no row changes nothing and raises nothing.
        execute("DELETE FROM notification WHERE id = ?", id);
    }

    private List<NotificationEntity> query(SimpleSQLiteQuery sqlQuery) {
        database.assertNotSuspendingTransaction();
        final Cursor cursor = database.query(sqlQuery);
        try {
            // Columns are found by name, not by position, so the column order of SELECT * does not
            // matter. A missing column throws IllegalArgumentException before any row is read.
            final int idIndex = cursor.getColumnIndexOrThrow("id");
            final int titleIndex = cursor.getColumnIndexOrThrow("title");
            final int bodyIndex = cursor.getColumnIndexOrThrow("body");
            final int notransaksiIndex = cursor.getColumnIndexOrThrow("notransaksi");
            final int jenisIndex = cursor.getColumnIndexOrThrow("jenis");
            final int imageIndex = cursor.getColumnIndexOrThrow("image");
            final int idxIndex = cursor.getColumnIndexOrThrow("idx");
            final int waktuIndex = cursor.getColumnIndexOrThrow("waktu");
            final int statusIndex = cursor.getColumnIndexOrThrow("status");
            final List<NotificationEntity> rows = new ArrayList<>(cursor.getCount());
            // Starting before the first row, moveToNext visits each row once; an empty result
            // leaves the list empty.
            while (cursor.moveToNext()) {
                final NotificationEntity row = new NotificationEntity();
                row.id = cursor.getInt(idIndex);
                row.title = cursor.getString(titleIndex);
                row.body = cursor.getString(bodyIndex);
                row.notransaksi = cursor.getString(notransaksiIndex);
                row.jenis = cursor.getString(jenisIndex);
                row.image = cursor.getString(imageIndex);
                row.idx = cursor.getString(idxIndex);
                row.waktu = cursor.getString(waktuIndex);
                row.status = cursor.getInt(statusIndex);
                rows.add(row);
            }
            return rows;
        } finally {
            cursor.close();
        }
    }

    private void execute(String sql, int... args) {
        database.assertNotSuspendingTransaction();
        final CompiledStatement statement = database.compileStatement(sql);
        try {
            for (int i = 0; i < args.length; i++) {
                // SQLite parameters are numbered from 1, hence i + 1; each int is widened to long
                // for bindLong.
                statement.delegate.bindLong(i + 1, args[i]);
            }
            // The count of affected rows that executeUpdateDelete returns is not read.
            statement.delegate.executeUpdateDelete();
        } finally {
            // Closed in finally, so each call compiles its statement afresh.
            statement.delegate.close();
        }
    }
}
