/*
 * Describes one metro station as a name plus a nested Details record holding its coordinates, a
 * layout string and the lines it serves. Both classes are plain getters and setters, so a data
 * mapper can fill them by field name.
 */
package com.lantaren.locationreminder.models;

import java.util.List;

/**
 * One metro station as the remote database holds it under "metro/".
 */
public class ResponceJson {

    private String name;
    private Details details;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Details getDetails() {
        return details;
    }

    public void setDetails(Details details) {
        this.details = details;
    }

    /**
     * Static, so it can be built without a ResponceJson instance. Coordinates that are absent stay
     * 0.0, and the line list stays null.
     */
    public static class Details {

        private double latitude;
        private double longitude;
        private String layout;
        private List<String> line;

        public double getLatitude() {
            return latitude;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public String getLayout() {
            return layout;
        }

        public void setLayout(String layout) {
            this.layout = layout;
        }

        public List<String> getLine() {
            return line;
        }

        public void setLine(List<String> line) {
            this.line = line;
        }
    }
}
