/*
 * Names a rate file by its file and md5 strings, compared by value.
 */
package com.calriza.callsupad.bean.res;

import java.util.Objects;

public class ResRateVersionBean {

    private String file;
    private String md5;

    public String getFile() { return file; }
    public void setFile(String file) { this.file = file; }
    public String getMd5() { return md5; }
    public void setMd5(String md5) { this.md5 = md5; }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false; two beans whose fields are
        // both null compare equal.
        if (!(o instanceof ResRateVersionBean)) return false;
        ResRateVersionBean b = (ResRateVersionBean) o;
        return Objects.equals(file, b.file) && Objects.equals(md5, b.md5);
    }

    /**
     * Hashes the same two fields that equals compares, as the hashCode contract requires.
     */
    @Override
    public int hashCode() { return Objects.hash(file, md5); }
}
