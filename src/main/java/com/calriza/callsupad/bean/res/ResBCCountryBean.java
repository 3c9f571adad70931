/*
 * Response wrapping a list of NumCountryBean entries, each holding one iso string.
 */
package com.calriza.callsupad.bean.res;

import java.io.Serializable;
import java.util.List;

public class ResBCCountryBean {

    private List<NumCountryBean> list;

    public List<NumCountryBean> getList() { return list; }
    public void setList(List<NumCountryBean> list) { this.list = list; }

    /**
     * Only this nested type is Serializable; the outer wrapper is not.
     */
    public static class NumCountryBean implements Serializable {
        private String iso;

        public String getIso() { return iso; }
        public void setIso(String iso) { this.iso = iso; }
    }
}
