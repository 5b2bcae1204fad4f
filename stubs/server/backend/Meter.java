// Stand-in for the app's backend: the simulated meter of one sensor, its time series, bills and solar estimate.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Map;

class Meter {
    static final int KWH = 2001, KW = 2002, PF = 2003, F = 2005, KVA = 2008, VRY = 2010, VBY = 2011,
            IR = 2012, IB = 2013, KVAH = 2022;

    // Share of the rated load drawn at each hour of the day.
    private static final double[] SHIFT = {0.30, 0.30, 0.30, 0.30, 0.30, 0.30, 0.55, 0.55, 0.55, 0.90, 0.90, 0.90,
            0.90, 0.75, 0.90, 0.90, 0.90, 0.90, 0.65, 0.65, 0.65, 0.65, 0.40, 0.40};

    private final ZoneId zone = ZoneId.systemDefault();
    private final int sensorId;
    private final double ratedKw;
    private final double contractKva;
    private final JsonObject tariff;
    private final int[] slotOfHour = new int[24];
    private final double[] todRate = new double[3];
    private final double[] idealShare = new double[3];

    Meter(JsonObject sensor, JsonObject tariff) {
        this.sensorId = sensor.get("sensorid").getAsInt();
        this.ratedKw = sensor.get("rated_kw").getAsDouble();
        this.contractKva = sensor.getAsJsonObject("location").get("contractload").getAsDouble() / 1000;
        this.tariff = tariff;
        JsonArray tod = tariff.getAsJsonArray("tod");
        for (int i = 0; i < 3; i++) {
            JsonObject slot = tod.get(i).getAsJsonObject();
            todRate[i] = slot.get("rate").getAsDouble();
            idealShare[i] = slot.get("ideal_share").getAsDouble();
            for (JsonElement h : slot.getAsJsonArray("hours")) {
                slotOfHour[h.getAsInt()] = i;
            }
        }
    }

    /** Readings of the hours added to it: the sums, maxima and averages a bucket needs. */
    class Sum {
        double kwh, kvah, maxKw, maxKva, vry, vby, ir, ib, f, cost;
        double[] slotUnits = new double[3];
        int hours;

        void add(ZonedDateTime t) {
            int h = t.getHour();
            DayOfWeek dow = t.getDayOfWeek();
            double week = dow == DayOfWeek.SUNDAY ? 0.35 : dow == DayOfWeek.SATURDAY ? 0.75 : 1.0;
            double season = 1 + 0.12 * Math.sin(2 * Math.PI * (t.getDayOfYear() - 60) / 365.0);
            double growth = 1 + 0.015 * (t.getYear() - 2014);
            long key = t.toEpochSecond() / 3600 * 31 + sensorId;
            double kw = ratedKw * SHIFT[h] * week * season * growth * (0.9 + 0.2 * noise(key, 1));
            double pf = 0.95 - 0.08 * kw / ratedKw + 0.02 * (noise(key, 2) - 0.5);
            double kva = kw / pf;
            double v = 415 - 8 * kw / ratedKw + 3 * (noise(key, 3) - 0.5);
            double amps = kva * 1000 / (Math.sqrt(3) * v);
            int slot = slotOfHour[h];
            kwh += kw;
            kvah += kva;
            maxKw = Math.max(maxKw, kw);
            maxKva = Math.max(maxKva, kva);
            vry += v;
            vby += v + 1.5;
            ir += amps * 1.02;
            ib += amps * 0.98;
            f += 50 + 0.1 * (noise(key, 4) - 0.5);
            slotUnits[slot] += kw;
            cost += kw * (rate("energy_rate") * (1 + rate("tax_percent") / 100) + rate("fuel_rate") + todRate[slot]);
            hours++;
        }

        double value(int type) {
            switch (type) {
                case KWH: return kwh;
                case KVAH: return kvah;
                case KW: return maxKw;
                case KVA: return maxKva;
                case PF: return hours == 0 ? 0 : kwh / kvah;
                case VRY: return hours == 0 ? 0 : vry / hours;
                case VBY: return hours == 0 ? 0 : vby / hours;
                case IR: return hours == 0 ? 0 : ir / hours;
                case IB: return hours == 0 ? 0 : ib / hours;
                case F: return hours == 0 ? 0 : f / hours;
                default: throw new IllegalArgumentException("Unknown reading type " + type);
            }
        }
    }

    static boolean knownType(int type) {
        return type == KWH || type == KW || type == PF || type == F || type == KVA || type == VRY || type == VBY
                || type == IR || type == IB || type == KVAH;
    }

    private static boolean isSum(int type) {
        return type == KWH || type == KVAH;
    }

    // Deterministic noise in [0, 1) from a key (splitmix64).
    private static double noise(long key, int salt) {
        long z = key * 0x9E3779B97F4A7C15L + salt * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        z = z ^ (z >>> 31);
        return (z >>> 11) / (double) (1L << 53);
    }

    private double rate(String name) {
        return tariff.get(name).getAsDouble();
    }

    /** Readings of the hours in [from, to) that have started by now. */
    Sum read(ZonedDateTime from, ZonedDateTime to) {
        Sum s = new Sum();
        ZonedDateTime now = ZonedDateTime.now(zone);
        for (ZonedDateTime t = from; t.isBefore(to) && t.isBefore(now); t = t.plusHours(1)) {
            s.add(t);
        }
        return s;
    }

    ZonedDateTime startOf(LocalDate day) {
        return day.atStartOfDay(zone);
    }

    private static ZonedDateTime next(ZonedDateTime t, String interval) {
        switch (interval) {
            case "60": return t.plusHours(1);
            case "1440": return t.plusDays(1);
            case "1M": return t.plusMonths(1);
            default: return t.plusYears(1);
        }
    }

    private ZonedDateTime align(LocalDate from, String interval) {
        switch (interval) {
            case "1M": return startOf(from.withDayOfMonth(1));
            case "1Y": return startOf(from.withDayOfYear(1));
            default: return startOf(from);
        }
    }

    /** The response of timeseries/S: [0] the readings with billingDetail, [1] the baseline on the same timestamps. */
    JsonArray timeSeries(int type, LocalDate fromDate, LocalDate toDate, String interval) {
        ZonedDateTime start = startOf(fromDate);
        ZonedDateTime end = startOf(toDate);
        ZonedDateTime now = ZonedDateTime.now(zone);
        JsonArray series = new JsonArray();
        JsonArray baseline = new JsonArray();
        Sum total = read(start, end);
        Map<LocalDate, Sum> days = new HashMap<>();
        for (ZonedDateTime b = align(fromDate, interval); b.isBefore(end) && b.isBefore(now); b = next(b, interval)) {
            ZonedDateTime from = b.isBefore(start) ? start : b;
            ZonedDateTime to = next(b, interval).isAfter(end) ? end : next(b, interval);
            Sum s = read(from, to);
            JsonObject point = new JsonObject();
            point.addProperty("timeStamp", b.toEpochSecond());
            point.addProperty("value", round2(s.value(type)));
            point.addProperty("amount", Math.round(s.cost));
            series.add(point);
            JsonObject base = new JsonObject();
            base.addProperty("timeStamp", b.toEpochSecond());
            base.addProperty("value", round2(baseline(type, b, interval, days)));
            baseline.add(base);
        }
        JsonArray billingDetail = new JsonArray();
        if (total.hours > 0) {
            double scale = 1;
            if (now.isAfter(start) && now.isBefore(end)) {
                scale = (double) (end.toEpochSecond() - start.toEpochSecond()) / (now.toEpochSecond() - start.toEpochSecond());
            }
            JsonObject detail = new JsonObject();
            detail.addProperty("consumption", round2(total.kwh));
            detail.addProperty("amount", Math.round(total.cost));
            detail.addProperty("projected_consumption", round2(total.kwh * scale));
            detail.addProperty("projected_amount", Math.round(total.cost * scale));
            billingDetail.add(detail);
        }
        JsonObject actual = new JsonObject();
        actual.add("timeSeries", series);
        actual.add("billingDetail", billingDetail);
        JsonObject base = new JsonObject();
        base.add("timeSeries", baseline);
        JsonArray result = new JsonArray();
        result.add(actual);
        result.add(base);
        return result;
    }

    /** Average of the previous 90 days for the bucket: the same hour of those days, or their daily values scaled to the bucket. */
    private double baseline(int type, ZonedDateTime b, String interval, Map<LocalDate, Sum> days) {
        double total = 0;
        if (interval.equals("60")) {
            for (int k = 1; k <= 90; k++) {
                ZonedDateTime t = b.minusDays(k);
                total += read(t, t.plusHours(1)).value(type);
            }
            return total / 90;
        }
        LocalDate day = b.toLocalDate();
        for (int k = 1; k <= 90; k++) {
            LocalDate d = day.minusDays(k);
            total += days.computeIfAbsent(d, x -> read(startOf(x), startOf(x.plusDays(1)))).value(type);
        }
        double avg = total / 90;
        if (isSum(type)) {
            avg *= java.time.temporal.ChronoUnit.DAYS.between(day, next(b, interval).toLocalDate());
        }
        return avg;
    }

    /** Bills of the calendar months in the range, newest first; whatIf holds pf, nightunits, offpeakunits, peakunits or billingdemand. */
    JsonArray bills(LocalDate fromDate, LocalDate toDate, Map<String, String> whatIf) {
        ZonedDateTime end = startOf(toDate);
        ZonedDateTime now = ZonedDateTime.now(zone);
        JsonArray result = new JsonArray();
        for (ZonedDateTime m = startOf(fromDate.withDayOfMonth(1)); m.isBefore(end) && m.isBefore(now); m = m.plusMonths(1)) {
            Sum s = read(m, m.plusMonths(1));
            double[] units = s.slotUnits.clone();
            double pf = round2(s.kwh / s.kvah);
            JsonObject base = bill(units, pf, s.maxKva, contractKva);
            JsonObject bill = base;
            if (whatIf.containsKey("pf")) {
                double newPf = number(whatIf.get("pf"));
                bill = bill(units, newPf, s.maxKva * pf / newPf, contractKva);
            } else if (whatIf.containsKey("billingdemand")) {
                double demandKva = number(whatIf.get("billingdemand")) / 1000;
                bill = bill(units, pf, s.maxKva, demandKva * 100 / rate("billing_demand_percent"));
            } else {
                String[] names = {"nightunits", "offpeakunits", "peakunits"};
                for (int i = 0; i < 3; i++) {
                    if (whatIf.containsKey(names[i])) {
                        bill = bill(shift(units, i, number(whatIf.get(names[i]))), pf, s.maxKva, contractKva);
                    }
                }
            }
            bill.addProperty("saving", base.get("amount").getAsLong() - bill.get("amount").getAsLong());
            bill.addProperty("starttime", m.toEpochSecond());
            bill.addProperty("consumption", Math.round(s.kwh));
            bill.addProperty("avgpf", pf);
            bill.addProperty("avgkw", round2(s.kwh / s.hours));
            result.add(bill);
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = result.size() - 1; i >= 0; i--) {
            newestFirst.add(result.get(i));
        }
        return newestFirst;
    }

    static double number(String s) {
        return Double.parseDouble(s.replace(',', '.'));
    }

    // Sets the units of one TOD slot and moves the difference to the other two in proportion to their units.
    private static double[] shift(double[] units, int slot, double newUnits) {
        double[] u = units.clone();
        double diff = newUnits - u[slot];
        double others = 0;
        for (int i = 0; i < 3; i++) {
            if (i != slot) others += u[i];
        }
        for (int i = 0; i < 3; i++) {
            if (i != slot && others > 0) u[i] = Math.max(0, u[i] - diff * u[i] / others);
        }
        u[slot] = newUnits;
        return u;
    }

    /** A month's bill from its TOD units, power factor, maximum demand (kVA) and contract demand (kVA). */
    private JsonObject bill(double[] units, double pf, double mdKva, double cdKva) {
        double total = units[0] + units[1] + units[2];
        double energy = 0, peak = 0, todRebate = 0;
        for (int i = 0; i < 3; i++) {
            energy += units[i] * (rate("energy_rate") + Math.max(todRate[i], 0));
            peak += units[i] * Math.max(todRate[i], 0);
            todRebate += units[i] * Math.max(-todRate[i], 0);
        }
        pf = round2(pf);
        long pfPenalty = 0, pfRebate = 0;
        if (pf < rate("pf_penalty_below")) {
            pfPenalty = Math.round(energy * rate("pf_penalty_percent_per_step") / 100 * Math.round((rate("pf_penalty_below") - pf) * 100));
        } else if (pf > rate("pf_rebate_above")) {
            pfRebate = Math.round(energy * rate("pf_rebate_percent_per_step") / 100 * Math.round((pf - rate("pf_rebate_above")) * 100));
        }
        double billingDemand = Math.max(mdKva, cdKva * rate("billing_demand_percent") / 100);
        long mdPenalty = Math.round(Math.max(0, mdKva - cdKva) * rate("fixed_per_kva") * rate("md_penalty_factor"));
        long energyCharges = Math.round(energy);
        long fuelCharges = Math.round(total * rate("fuel_rate"));
        long eleCharges = Math.round(energy * rate("tax_percent") / 100);
        long fixCharges = Math.round(billingDemand * rate("fixed_per_kva"));
        long penalties = pfPenalty + mdPenalty;
        long rebates = Math.round(todRebate) + pfRebate;
        long variable = energyCharges + fuelCharges + eleCharges - rebates;

        JsonObject b = new JsonObject();
        b.addProperty("amount", fixCharges + penalties + variable);
        b.addProperty("energycharges", energyCharges);
        b.addProperty("fuelcharges", fuelCharges);
        b.addProperty("elecharges", eleCharges);
        b.addProperty("fixcharges", fixCharges);
        b.addProperty("peakcharges", Math.round(peak));
        b.addProperty("rebates", rebates);
        b.addProperty("penalties", penalties);
        b.addProperty("PFPenalties", pfPenalty);
        b.addProperty("MDPenalties", mdPenalty);
        b.addProperty("othervariablecharges", variable);
        b.addProperty("nightunits", round2(units[0]));
        b.addProperty("offpeakunits", round2(units[1]));
        b.addProperty("peakunits", round2(units[2]));
        b.addProperty("idealNightUnits", round2(total * idealShare[0]));
        b.addProperty("idealOffPeakUnits", round2(total * idealShare[1]));
        b.addProperty("idealPeakUnits", round2(total * idealShare[2]));
        return b;
    }

    /** Roof-top solar estimate for [from, to): capacity given (kWp) or, if 0, the one that covers the consumption. */
    JsonObject solar(LocalDate fromDate, LocalDate toDate, double capacity, double kwhPerKwpDay) {
        ZonedDateTime now = ZonedDateTime.now(zone);
        Sum s = read(startOf(fromDate), startOf(toDate));
        double yieldPerKwp = 0;
        for (LocalDate d = fromDate; d.isBefore(toDate) && startOf(d).isBefore(now); d = d.plusDays(1)) {
            yieldPerKwp += kwhPerKwpDay * (1 + 0.15 * Math.sin(2 * Math.PI * (d.getDayOfYear() - 30) / 365.0));
        }
        if (capacity <= 0 && yieldPerKwp > 0) {
            capacity = Math.ceil(s.kwh / yieldPerKwp * 10) / 10;
        }
        double generation = capacity * yieldPerKwp;
        double perKwh = s.kwh > 0 ? s.cost / s.kwh : 0;
        long savings = Math.round(Math.min(generation, s.kwh) * perKwh);
        JsonObject r = new JsonObject();
        r.addProperty("consumption", round2(s.kwh));
        r.addProperty("amount", Math.round(s.cost));
        r.addProperty("capacity", capacity);
        r.addProperty("generation", round2(generation));
        r.addProperty("savings", savings);
        r.addProperty("message", s.hours == 0 ? "No readings for this period."
                : String.format(java.util.Locale.ENGLISH, "A %.1f kWp roof-top system would generate %.0f kWh in this period and save Rs. %d.",
                        capacity, generation, savings));
        return r;
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }
}
