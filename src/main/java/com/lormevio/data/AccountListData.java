/*
 * Holds the bound-account list reply as Gson reads it, through reflection onto these fields, and
 * offers read access to it. FundMainFragment scans the entries for the one whose isdefault is 1.
 */
package com.lormevio.data;

import java.util.List;

/**
 * The Gson form of the bound-account list reply.
 */
public class AccountListData {
    /**
     * Gson leaves a field null, or 0 for the ints, when the reply lacks its key.
     */
    private String code;
    private String desc;
    /**
     * Null when the reply has no "list"; FundMainFragment then reaches a NullPointerException,
     * catches it and shows no account.
     */
    private List<ListEntity> list;

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public List<ListEntity> getList() {
        return list;
    }

    public static class ListEntity {
        private String crealname;
        private String caddressname;
        private String cbalance;
        private String cstate;
        private String cpay;
        private String cworkunitname;
        private String updatedate;
        private String caccount;
        /**
         * 1 marks the default account, the only value FundMainFragment looks for.
         */
        private int isdefault;
        private int businessType;

        public String getCrealname() {
            return crealname;
        }

        public String getCaddressname() {
            return caddressname;
        }

        public String getCbalance() {
            return cbalance;
        }

        public String getCstate() {
            return cstate;
        }

        public String getCpay() {
            return cpay;
        }

        public String getCworkunitname() {
            return cworkunitname;
        }

        public String getUpdatedate() {
            return updatedate;
        }

        public String getCaccount() {
            return caccount;
        }

        public int getIsdefault() {
            return isdefault;
        }

        public void setIsdefault(int isdefault) {
            this.isdefault = isdefault;
        }

        public int getBusinessType() {
            return businessType;
        }
    }
}
