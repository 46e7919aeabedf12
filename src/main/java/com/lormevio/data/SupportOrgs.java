/*
 * Holds the supported-orgs reply as Gson reads it. Each entry is a city code and org name that can
 * travel in an Intent.
 */
package com.lormevio.data;

import java.io.Serializable;
import java.util.List;

/**
 * The Gson form of the supported-orgs reply.
 */
public class SupportOrgs {
    private List<ListEntity> list;

    public List<ListEntity> getList() {
        return list;
    }

    /**
     * Serializable so GjjOrgsChooseActivity can return a picked entry as the "entity" extra.
     */
    public static class ListEntity implements Serializable {
        private String ccitycode;
        private String corgname;

        public String getCcitycode() {
            return ccitycode;
        }

        public String getCorgname() {
            return corgname;
        }

        @Override
        public String toString() {
            // ArrayAdapter rows show toString, so the org list shows the org names.
            return corgname;
        }
    }
}
