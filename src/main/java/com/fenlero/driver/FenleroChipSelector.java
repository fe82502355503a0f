/*
 * Single-choice chip group in which each chip carries a FenleroChipItem in its tag, so a checked
 * chip maps back to a value. setCategoryChips builds the chips and re-checks the remembered
 * currentValue. setCurrentValue and resetFilter check the chip whose value equals the one given. A
 * DATERANGE chip opens the date range picker when it is checked, and confirming stores the picked
 * range in its item. The date helpers return Pairs of UTC midnights so they can be matched against
 * chip values with equals.
 */
package com.fenlero.driver;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;

import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.datepicker.MaterialDatePicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A single-choice chip group whose chips carry values. Dates are UTC midnights of local days, as
 * the date range picker gives them.
 */
public class FenleroChipSelector extends ChipGroup {

    private Object currentValue;
    private boolean canCancel = true;

    public FenleroChipSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleSelection(true);
    }

    /**
     * Remembers the value even when no chip holds it yet, so a later setCategoryChips can check
     * the matching chip. It never unchecks anything.
     */
    public void setCurrentValue(Object value) {
        currentValue = value;
        Chip chip = findChip(value);
        if (chip != null) {
            check(chip.getId());
        }
    }

    public void setCanCancel(boolean canCancel) {
        this.canCancel = canCancel;
    }

    public void setCategoryChips(ArrayList<FenleroChipItem> items) {
        removeAllViews();
        for (FenleroChipItem item : items) {
            Chip chip = new Chip(getContext());
            chip.setId(generateViewId());
            chip.setText(item.label);
            chip.setCheckable(true);
            chip.setTag(item);
            chip.setOnClickListener(view -> onChipClicked(chip));
            addView(chip);
        }
        setCurrentValue(currentValue);
    }

    private void onChipClicked(Chip chip) {
        FenleroChipItem item = (FenleroChipItem) chip.getTag();
        // The chip has already toggled by the time this listener runs, so an unchecked chip here
        // was just unchecked by the tap. With canCancel off, it is checked again.
        if (!chip.isChecked() && !canCancel) {
            chip.setChecked(true);
        }
        // With canCancel off, tapping the checked range chip re-checks it and reopens the picker.
        // With canCancel on, that tap just unchecks the chip.
        if (chip.isChecked() && item.type == FenleroChipItem.Type.DATERANGE) {
            openDateRangePicker(chip, item);
        }
    }

    @SuppressWarnings("unchecked")
    private void openDateRangePicker(Chip chip, FenleroChipItem item) {
        MaterialDatePicker.Builder<Pair<Long, Long>> builder = MaterialDatePicker.Builder.dateRangePicker();
        if (item.value instanceof Pair) {
            builder.setSelection((Pair<Long, Long>) item.value);
        }
        MaterialDatePicker<Pair<Long, Long>> picker = builder.build();
        picker.addOnPositiveButtonClickListener(selection -> {
            // The range is stored in the item so that getCurrentValue and findChip see it.
            // Dismissing the picker stores nothing, and the chip stays checked with its old value.
            item.value = selection;
            currentValue = selection;
            check(chip.getId());
        });
        Context context = getContext();
        // Unwraps ContextWrapper base contexts until a FragmentActivity is found, because the
        // picker needs that activity's fragment manager.
        while (!(context instanceof FragmentActivity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        picker.show(((FragmentActivity) context).getSupportFragmentManager(), "dateRange");
    }

    /** The checked chip's value, null when none is checked. */
    public Object getCurrentValue() {
        // Reads the value from the checked chip's item rather than from currentValue, so a range
        // picked after setup is returned.
        Chip chip = findViewById(getCheckedChipId());
        return chip == null ? null : ((FenleroChipItem) chip.getTag()).value;
    }

    /** Unchecks every chip, then checks the one holding value, if any. */
    public void resetFilter(Object value) {
        clearCheck();
        setCurrentValue(value);
    }

    private Chip findChip(Object value) {
        for (int i = 0; value != null && i < getChildCount(); i++) {
            if (value.equals(((FenleroChipItem) getChildAt(i).getTag()).value)) {
                return (Chip) getChildAt(i);
            }
        }
        return null;
    }

    public Pair<Long, Long> getToday() {
        return new Pair<>(day(0), day(0));
    }

    public Pair<Long, Long> yesterday() {
        return new Pair<>(day(-1), day(-1));
    }

    public Pair<Long, Long> getWeek() {
        Calendar c = Calendar.getInstance();
        // Counts the days since the first day of the week. For example, Wednesday (4) with Sunday
        // first (1) gives 3. Adding 7 keeps the result non-negative: Sunday with Monday first
        // gives (1 - 2 + 7) % 7 = 6.
        int back = (c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7;
        return new Pair<>(day(-back), day(0));
    }

    public Pair<Long, Long> getMonth() {
        // On the 15th, the start offset is 1 - 15 = -14, which is the 1st of the month.
        return new Pair<>(day(1 - Calendar.getInstance().get(Calendar.DAY_OF_MONTH)), day(0));
    }

    public String getFormattedDate(Long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Formatting in UTC gives back the same calendar day that day() encoded; a local zone west
        // of UTC would show the previous day.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(time);
    }

    /** UTC midnight of the local day offset days from today. */
    private static long day(int offset) {
        Calendar local = Calendar.getInstance();
        local.add(Calendar.DAY_OF_MONTH, offset);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        // clear() zeroes the time fields first, so only the local year, month and day remain, as
        // midnight UTC.
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
        return utc.getTimeInMillis();
    }
}
