/*
 * Turns times, transfer speeds and file sizes into display text, and clock fields into
 * milliseconds. TimeFormatter builds milliseconds from hour, minute, second and tenth fields, and
 * its Time class splits milliseconds back into those fields for zero-padded clock strings. The
 * speed and size formatters step up one unit per factor of 1024.
 */
package com.easy.downloader.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Format {
    private static final int CONVERSION_FACTOR = 1024;

    public static class TimeFormatter {
        /**
         * Date only, so formatTime drops the time of day; a new SimpleDateFormat in the default
         * time zone is made on each call.
         */
        final static String FORMAT_STRING = "yyyy-MM-dd";
        public static String formatTime(long time) {
            SimpleDateFormat df = new SimpleDateFormat(FORMAT_STRING);
            Date d = new Date(time);
            return df.format(d);
        }
        
        /**
         * A non-numeric part makes the whole result 0; ("1","2","3","4") gives 3600000 + 120000 +
         * 3000 + 400 = 3723400.
         */
        public static long format(String hour, String minute, String second, String milliSecond) {
            try {
                // h, m and s are int products added as int before the long tenths, so sums stay
                // exact only up to 596 hours.
                int h = 60 * 60 * 1000 * Integer.parseInt(hour);
                int m = 60 * 1000 * Integer.parseInt(minute);
                int s = 1000 * Integer.parseInt(second);
                // the last part is in tenths of a second
                long ms = 100 * Long.parseLong(milliSecond);
                return h + m + s + ms;
            }catch (NumberFormatException e) {
                return 0;
            }
        }
        
        /**
         * Same arithmetic as the string version, with no parsing.
         */
        public static long format(int hour, int minute, int second, int milliSecond) {
            int h = 60 * 60 * 1000 * hour;
            int m = 60 * 1000 * minute;
            int s = 1000 * second;
            long ms = 100 * milliSecond;
            return h + m + s + ms;
        }
        
        /**
         * Zero-pads to at least minWidth digits, e.g. (7, 2) gives "07"; wider values are not cut.
         */
        public static String format(int value, int minWidth) {
            return String.format("%0" + minWidth + "d", value);
        }

        /**
         * Splits a millisecond count into hours (unbounded), minutes and seconds (0..59), tenths
         * (0..9) and hundredths (0..99); e.g. 3723456 gives 1, 2, 3, 4 and 45.
         */
        public static final class Time {
            private long mMS;
            public Time(long ms) {
                mMS = ms;
            }
            
            public int getHours() {
                return (int)(mMS / 1000 / 3600);
            }
            
            public int getMins() {
                return (int)((mMS / 1000) % 3600 / 60);
            }
            
            public int getSecs() {
                return (int)((mMS / 1000) % 60);
            }
            
            public int getMSecs() {
                // Tenths of a second, matching the tenths unit that format takes in.
                return (int)(mMS % 1000) / 100;
            }
            
            private int getCentiSecs() {
                return (int)(mMS % 1000) / 10;
            }
            
            /**
             * Two-digit hours, e.g. 3723456 gives "01:02:03".
             */
            public String formatHHMMSS() {
                String h = format(getHours(), 2);
                String m = format(getMins(), 2);
                String s = format(getSecs(), 2);
                return h + ":" + m + ":" + s;
            }
            @Override
            public String toString() {
                String h = format(getHours(), 1);
                String m = format(getMins(), 2);
                String s = format(getSecs(), 2);
                String ms = format(getMSecs(), 1);
                return h + ":" + m + ":" + s + "." + ms;
            }
            /**
             * Hundredths instead of tenths, e.g. 3723456 gives "1:02:03.45".
             */
            public String formatString(){
            	String h = format(getHours(), 1);
                String m = format(getMins(), 2);
                String s = format(getSecs(), 2);
                String ms = format(getCentiSecs(), 2);
                return h + ":" + m + ":" + s + "." + ms;
            }
        }
    }
    
   public static class SpeedFormatUtil{
       private static final String B_S = "Bytes/s";
       private static final String KB_S = "KB/s";
       private static final String MB_S = "MB/s";
       /**
        * 500 gives "500Bytes/s"; integer division makes 1500 give "1KB/s"; 1572864 becomes 1536
        * KB, then "1.50MB/s"; the decimal separator follows the default locale.
        */
       public static String formatSpeed(int speed){
           if(speed<CONVERSION_FACTOR){
               return String.valueOf(speed)+B_S;
           }else{
               speed = speed / CONVERSION_FACTOR;
               if(speed<CONVERSION_FACTOR){
                   return String.format("%d", speed)+KB_S;
               }else{
                   float speedMB =speed / 1024.0f;
                   return String.format("%.2f", speedMB)+MB_S;
               }
           }
       }
   }
   
   public static class FileSizeFormateUtil{
	   private static final String CONVERSION_BYTE="Byte";
       private static final String CONVERSION_KB = "KB";
       private static final String CONVERSION_M = "MB";       
       /**
        * 512 gives "512Byte", 1536 gives "1.50KB", 1048576 gives "1.00MB"; anything larger stays
        * in MB.
        */
       public static String formateFileSize(long fileSize){
           if(fileSize<CONVERSION_FACTOR){
               return String.valueOf(fileSize)+CONVERSION_BYTE;
           }else{
               float size = (float) fileSize / CONVERSION_FACTOR;
               if(size<CONVERSION_FACTOR){
                   return String.format("%.2f", size)+CONVERSION_KB;
               }else{
                   size = size / CONVERSION_FACTOR;
                   return String.format("%.2f", size)+CONVERSION_M;
               }
           }
       }
   }

}
