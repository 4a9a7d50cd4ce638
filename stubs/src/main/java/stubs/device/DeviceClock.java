// Device stand-in (nE2 controller): its clock (UTC, settable in .NET ticks) and local time from a POSIX time zone string.
package stubs.device;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.TemporalAdjusters;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class DeviceClock {
    static final long TICKS_AT_EPOCH = 621_355_968_000_000_000L;
    static final long TICKS_PER_MILLISECOND = 10_000;
    /** std name, std offset, then optionally dst name, dst offset and ",Mm.w.d[/time],Mm.w.d[/time]". */
    private static final Pattern POSIX = Pattern.compile("(<[^>]*>|[A-Za-z]+)([+-]?[\\d:]+)(?:(<[^>]*>|[A-Za-z]+)([+-]?[\\d:]+)?"
            + "(?:,M(\\d+)\\.(\\d)\\.(\\d)(?:/([+-]?[\\d:]*))?,M(\\d+)\\.(\\d)\\.(\\d)(?:/([+-]?[\\d:]*))?)?)?");

    private long offsetMillis;   // device UTC minus host UTC

    long utcMillis() { return System.currentTimeMillis() + offsetMillis; }

    long ticks() { return TICKS_AT_EPOCH + utcMillis() * TICKS_PER_MILLISECOND; }

    void setTicks(long ticks) { offsetMillis = (ticks - TICKS_AT_EPOCH) / TICKS_PER_MILLISECOND - System.currentTimeMillis(); }

    /** The device's local time in that zone; a string that is no POSIX zone counts as UTC. */
    LocalDateTime local(String posixZone) {
        Instant t = Instant.ofEpochMilli(utcMillis());
        Matcher m = POSIX.matcher(posixZone == null ? "" : posixZone.trim());
        if (!m.matches()) return LocalDateTime.ofInstant(t, ZoneOffset.UTC);
        ZoneOffset std = ZoneOffset.ofTotalSeconds(-seconds(m.group(2), 0));
        LocalDateTime local = LocalDateTime.ofInstant(t, std);
        if (m.group(3) == null || m.group(5) == null) return local;
        ZoneOffset dst = ZoneOffset.ofTotalSeconds(m.group(4) == null ? std.getTotalSeconds() + 3600 : -seconds(m.group(4), 0));
        Instant start = transition(local.getYear(), m, 5).toInstant(std);
        Instant end = transition(local.getYear(), m, 9).toInstant(dst);
        boolean summer = start.isBefore(end) ? !t.isBefore(start) && t.isBefore(end) : !t.isBefore(start) || t.isBefore(end);
        return summer ? LocalDateTime.ofInstant(t, dst) : local;
    }

    /** Mm.w.d/time: weekday d (0 = Sunday) of week w (5 = last) of month m, at time (default 02:00). */
    private static LocalDateTime transition(int year, Matcher m, int g) {
        int week = Integer.parseInt(m.group(g + 1)), day = Integer.parseInt(m.group(g + 2));
        LocalDate date = LocalDate.of(year, Integer.parseInt(m.group(g)), 1)
                .with(TemporalAdjusters.dayOfWeekInMonth(week == 5 ? -1 : week, day == 0 ? DayOfWeek.SUNDAY : DayOfWeek.of(day)));
        return date.atStartOfDay().plusSeconds(seconds(m.group(g + 3), 7200));
    }

    /** [+-]hh[:mm[:ss]] in seconds; null or empty gives the default. */
    private static int seconds(String hms, int dflt) {
        if (hms == null || hms.isEmpty() || hms.equals("+") || hms.equals("-")) return dflt;
        int sign = hms.startsWith("-") ? -1 : 1;
        String[] p = hms.replaceFirst("^[+-]", "").split(":");
        int s = 0;
        for (int i = 0; i < 3; i++) s = s * 60 + (i < p.length && !p[i].isEmpty() ? Integer.parseInt(p[i]) : 0);
        return sign * s;
    }
}
