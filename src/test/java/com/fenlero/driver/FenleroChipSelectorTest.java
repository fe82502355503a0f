/*
 * A Robolectric test that opens the filter dialog on the settlement history screen and checks the
 * range each date chip gives, as a start and an end date. The expected values are computed from
 * the current date and the default locale's first weekday, so the test holds on any day. It then
 * clicks the fifth chip and looks for the picker fragment tagged "dateRange".
 */
package com.fenlero.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import androidx.core.util.Pair;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.time.temporal.WeekFields;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FenleroChipSelectorTest {

    @Rule public StubServer server = new StubServer();

    /** The date chips send local days (this week from its first day, this month from the 1st); Custom opens the range picker. */
    @Test
    public void dateChipsFollowTheLocalDaysAndCustomOpensThePicker() {
        StubServer.signIn("1");
        SettlementHistoryActivity act = Robolectric.buildActivity(SettlementHistoryActivity.class).setup().get();
        act.findViewById(R.id.filterSettlement).performClick();
        // Idling the main looper runs the dialog's queued work before the test looks the dialog
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        FenleroChipSelector dates = ShadowDialog.getLatestDialog().findViewById(R.id.settlementDateChip);

        LocalDate today = LocalDate.now();
        DayOfWeek first = WeekFields.of(Locale.getDefault()).getFirstDayOfWeek();
        assertEquals(today + " " + today, range(dates, dates.getToday()));
        assertEquals(today.minusDays(1) + " " + today.minusDays(1), range(dates, dates.yesterday()));
        // Example: on a Thursday with Monday as first day, the range is that Monday to today. When
        // today is the first day itself, both ends are today.
        assertEquals(today.with(TemporalAdjusters.previousOrSame(first)) + " " + today, range(dates, dates.getWeek()));
        // On the 1st of a month, both ends are today.
        assertEquals(today.withDayOfMonth(1) + " " + today, range(dates, dates.getMonth()));

        ((ViewGroup) dates).getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(act.getSupportFragmentManager().findFragmentByTag("dateRange"));
    }

    private static String range(FenleroChipSelector selector, Pair<Long, Long> pair) {
        // The expected side uses LocalDate.toString in the form yyyy-MM-dd, so these only match
        // when getFormattedDate writes that same form.
        return selector.getFormattedDate(pair.first) + " " + selector.getFormattedDate(pair.second);
    }
}
