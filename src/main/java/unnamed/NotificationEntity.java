/*
 * A plain row holder with public mutable fields. NotificationDao fills it column by column, and
 * NotificationInsertionAdapter binds it back in the same column order.
 */
package unnamed;

/** One row of the notification table; each field is the column of the same name. */
public class NotificationEntity {
    public int id;
    public String title;
    public String body;
    public String notransaksi;
    public String jenis;
    public String image;
    public String idx;
    /** When the message came, as dd/MM/yyyy HH:mm:ss. */
    public String waktu;
    /** 1 while the notification is unread, 0 once it is read. */
    public int status;
}
