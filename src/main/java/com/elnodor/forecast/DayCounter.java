/*
 * Counts whole days between the current date from a DateHelper and a date given as day, month and
 * year text. daysBetween orders the two dates with compareDates, then sums the days left in the
 * first year, any full years between, and the days into the last year, using daysInYearTo. Month
 * lengths live in the shared daysInMonth array, whose February entry isLeapYear rewrites, so each
 * year's leap check must run before that year's months are summed.
 */
package com.elnodor.forecast;

public final class DayCounter {
    /**
     * Indexed by zero-based month. Entry 1 is overwritten with 28 or 29 on every isLeapYear call.
     */
    public final int[] daysInMonth = new int[]{31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    DateHelper clock = new DateHelper();

    public final boolean isLeapYear(int n) {
        if (n % 4 == 0 && n % 100 != 0 || n % 400 == 0) {
            this.daysInMonth[1] = 29;
            return true;
        }
        this.daysInMonth[1] = 28;
        return false;
    }

    public final int daysBetween(String string) {
        this.clock.shiftTime(0l);
        int n = this.clock.getDayOfMonth();
        int n2 = this.clock.getMonth();
        int n3 = this.clock.getYear();
        // Characters 0-1 give the day, 3-4 the month (made zero-based) and 6-9 the year. A shorter
        // string or non-digits throw.
        int n4 = Integer.parseInt(string.substring(0, 2));
        int n5 = Integer.parseInt(string.substring(3, 5)) - 1;
        int n6 = Integer.parseInt(string.substring(6, 10));
        int n7 = 0;
        int n8 = 1;
        // order the dates so the earlier one comes first and remember the sign
        if (DayCounter.compareDates(n, n2, n3, n4, n5, n6) > 0) {
            n7 = n;
            n = n4;
            n4 = n7;
            n7 = n2;
            n2 = n5;
            n5 = n7;
            n7 = n3;
            n3 = n6;
            n6 = n7;
            n8 = -1;
        }
        if (n3 == n6) {
            n7 = this.daysInYearTo(n, n2, n4, n5, n3);
        } else {
            n7 = this.daysInYearTo(n, n2, 31, 11, n3) + 1;
            for (int year = n3 + 1; year < n6; ++year) {
                n7 += 365;
                if (this.isLeapYear(year)) {
                    ++n7;
                }
            }
            this.isLeapYear(n6);
            n7 += this.daysInYearTo(1, 0, n4, n5, n6);
        }
        return n8 * n7;
    }

    /**
     * Counts days from day n of month n2 to day n3 of month n4 within year n5, with months
     * zero-based. For example, 30 Jan to 2 Mar in a common year gives 2 + 28 + 1 = 31.
     */
    private int daysInYearTo(int n, int n2, int n3, int n4, int n5) {
        this.isLeapYear(n5);
        int n6;
        if (n2 == n4) {
            n6 = n3 - n;
        } else {
            int n7 = this.daysInMonth[n2] - n + 1;
            int n8 = n2 + 1;
            while (n8 < n4) {
                n7 += this.daysInMonth[n8];
                ++n8;
            }
            n6 = n7 + (n3 - 1);
        }
        n2 = n6;
        return n2;
    }

    private static int compareDates(int n, int n2, int n3, int n4, int n5, int n6) {
        if (n3 < n6) {
            return -1;
        }
        if (n3 > n6) {
            return 1;
        }
        if (n2 < n5) {
            return -1;
        }
        if (n2 > n5) {
            return 1;
        }
        if (n < n4) {
            return -1;
        }
        if (n > n4) {
            return 1;
        }
        return 0;
    }
}
