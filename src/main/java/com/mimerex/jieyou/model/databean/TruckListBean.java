/*
 * Holds the transport types offered for selection, split into a truck list and a boat list that
 * share the same code-and-name item type. Both lists are null until set.
 */
package com.mimerex.jieyou.model.databean;

import java.util.List;

/**
 * 运输工具类型：车、船（truckList）
 */
public class TruckListBean extends BaseBean {

    private List<TypeBean> trucks;
    private List<TypeBean> boats;

    public List<TypeBean> getTrucks() {
        return trucks;
    }

    public void setTrucks(List<TypeBean> trucks) {
        this.trucks = trucks;
    }

    public List<TypeBean> getBoats() {
        return boats;
    }

    public void setBoats(List<TypeBean> boats) {
        this.boats = boats;
    }

    public static class TypeBean extends BaseBean {

        private String transportCode;
        private String transportName;

        public String getTransportCode() {
            return transportCode;
        }

        public void setTransportCode(String transportCode) {
            this.transportCode = transportCode;
        }

        public String getTransportName() {
            return transportName;
        }

        public void setTransportName(String transportName) {
            this.transportName = transportName;
        }
    }
}
