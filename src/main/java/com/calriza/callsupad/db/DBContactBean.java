/*
 * Holds one contact row of the table that DBContactBeanDao reads and writes. id is the database
 * key, filled in after insert, and the other fields map one-to-one to columns. replace copies all
 * ten fields, including the id, so the target then stands for the same row. Equality and hash code
 * use only the id.
 */
package com.calriza.callsupad.db;

import com.calriza.callsupad.base.BaseBean;
import java.util.Objects;

public class DBContactBean extends BaseBean {
    private Long id;
    private String contactId;
    private String name;
    private String avatar;
    private String number;
    private String displayNumber;
    private String code;
    private String letters;
    private boolean favorite;
    private boolean weContact;

    public DBContactBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDisplayNumber() {
        return displayNumber;
    }

    public void setDisplayNumber(String displayNumber) {
        this.displayNumber = displayNumber;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLetters() {
        return letters;
    }

    public void setLetters(String letters) {
        this.letters = letters;
    }

    /**
     * Returns the same value as isFavorite; DBContactBeanDao binds through this getter.
     */
    public boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean getWeContact() {
        return weContact;
    }

    public void setWeContact(boolean weContact) {
        this.weContact = weContact;
    }

    public boolean isFavorite() {
        return favorite;
    }

    /** Copies every field of other into this bean. */
    public void replace(DBContactBean other) {
        // Copying the id makes this bean equal to other afterwards, provided other's id is
        // non-null.
        id = other.id;
        contactId = other.contactId;
        name = other.name;
        avatar = other.avatar;
        number = other.number;
        displayNumber = other.displayNumber;
        code = other.code;
        letters = other.letters;
        favorite = other.favorite;
        weContact = other.weContact;
    }

    @Override
    public boolean equals(Object o) {
        // Two beans without ids are equal only when they are the same object, so unsaved beans are
        // compared by identity in sets and list lookups.
        return this == o || (o instanceof DBContactBean && id != null && id.equals(((DBContactBean) o).id));
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null id, which agrees with equals because unsaved beans
        // equal only themselves.
        return Objects.hashCode(id);
    }
}
