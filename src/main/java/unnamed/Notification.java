/*
 * Holds values only through getters and setters, with no checks; every field starts at null or 0
 * until it is set.
 */
package unnamed;

import java.util.Date;

/** A notification as the inbox list shows it: a NotificationEntity with its time parsed. */
public class Notification {
    /**
     * The table's row id, the key that NotificationDao's findById, updateReadStatus and delete
     * take.
     */
    private int id;
    private String title;
    private String body;
    private String notransaksi;
    private String jenis;
    private String image;
    private String idx;
    /**
     * Unlike the table's waktu column, which is dd/MM/yyyy text, this holds a Date.
     */
    private Date waktu;
    /** The row's status: 1 unread, 0 read. */
    private int isNew;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getNotransaksi() {
        return notransaksi;
    }

    public void setNotransaksi(String notransaksi) {
        this.notransaksi = notransaksi;
    }

    public String getJenis() {
        return jenis;
    }

    public void setJenis(String jenis) {
        this.jenis = jenis;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIdx(String idx) {
        this.idx = idx;
    }

    public Date getWaktu() {
        return waktu;
    }

    public void setWaktu(Date waktu) {
        this.waktu = waktu;
    }

    /**
     * Returns isNew; the accessors are named getNew and setNew rather than after the field.
     */
    public int getNew() {
        return isNew;
    }

    public void setNew(int isNew) {
        this.isNew = isNew;
    }
}
