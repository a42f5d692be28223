package veldedor.app.msiaprayertimes.model;

/**
 * The downloaded timetable as Gson reads it: response.times holds one row a day of subuh,
 * syuruk, zohor, asar, maghrib and isyak in epoch seconds.
 */
public class PrayerTimeModel {
    private Response response;

    public Response getResponse() {
        return response;
    }

    public static class Response {
        /**
         * Each row is one day, in the column order the class comment gives, in seconds rather than
         * milliseconds.
         */
        private long[][] times;

        public long[][] getTimes() {
            return times;
        }
    }
}
