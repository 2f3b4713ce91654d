/*
 * Models the province, city and county tree read from the city.json asset: a list of provinces,
 * each holding its cities, each holding its counties. Only cities and counties carry codes, and a
 * province is known by its name alone. Every list is null until set, so code that walks the tree
 * must check each level, for example a city with no counties.
 */
package com.mimerex.jieyou.model.databean;

import java.util.List;

/**
 * 省市区数据（assets/city.json）
 */
public class CityJsonData extends BaseBean {

    private List<LocationData> locationData;

    public List<LocationData> getLocationData() {
        return locationData;
    }

    public void setLocationData(List<LocationData> locationData) {
        this.locationData = locationData;
    }

    /**
     * 省
     */
    public static class LocationData extends BaseBean {

        private String provinceName;
        /**
         * Order is that of the JSON array; nothing here sorts it.
         */
        private List<CitiesDTO> cities;

        public String getProvinceName() {
            return provinceName;
        }

        public void setProvinceName(String provinceName) {
            this.provinceName = provinceName;
        }

        public List<CitiesDTO> getCities() {
            return cities;
        }

        public void setCities(List<CitiesDTO> cities) {
            this.cities = cities;
        }

        /**
         * 市
         */
        public static class CitiesDTO extends BaseBean {

            private String cityName;
            /**
             * Kept as a String, so a code is used exactly as written in the file, leading zeros
             * included.
             */
            private String cityCode;
            private List<CountiesDTO> counties;

            public String getCityName() {
                return cityName;
            }

            public void setCityName(String cityName) {
                this.cityName = cityName;
            }

            public String getCityCode() {
                return cityCode;
            }

            public void setCityCode(String cityCode) {
                this.cityCode = cityCode;
            }

            public List<CountiesDTO> getCounties() {
                return counties;
            }

            public void setCounties(List<CountiesDTO> counties) {
                this.counties = counties;
            }

            /**
             * 区/县
             */
            public static class CountiesDTO extends BaseBean {

                private String countyName;
                /**
                 * The finest level of the tree; its code is likewise a String taken as written.
                 */
                private String countyCode;

                public String getCountyName() {
                    return countyName;
                }

                public void setCountyName(String countyName) {
                    this.countyName = countyName;
                }

                public String getCountyCode() {
                    return countyCode;
                }

                public void setCountyCode(String countyCode) {
                    this.countyCode = countyCode;
                }
            }
        }
    }
}
