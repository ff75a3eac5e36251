/*
 * Turns a tap on a date-range row into a change to the fragment's config. Positions 4 and 5 open a
 * date picker for the start or end bound, and any other position becomes periodPreset. The list is
 * rebuilt after every tap.
 */
package app.results;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentTransaction;

import app.symptoms.DatePickerFragment;

class DateRangeItemClickListener implements AdapterView.OnItemClickListener
{
    /**
     * Holds the fragment itself; its config and pickingStart are read and written directly.
     */
    final ConfigureDateRangeFragment viewModel;

    DateRangeItemClickListener(final ConfigureDateRangeFragment fragment)
    {
        viewModel = fragment;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View row, final int arg2, final long arg3)
    {
        if (arg2 == 4)
        {
            final FragmentTransaction fm = viewModel.getFragmentManager().beginTransaction();
            // Must be set before the picker shows, because onDateSet uses it to pick the bound it
            // updates.
            viewModel.pickingStart = true;
            final DatePickerFragment datePickerFragment = new DatePickerFragment();
            final Bundle memento = new Bundle();
            // The "date" argument starts the picker at the current start bound.
            memento.putLong("date", viewModel.config.startAnalysisDate);
            datePickerFragment.setArguments(memento);
            // The fragment is the target, so its onDateSet receives the chosen day.
            datePickerFragment.setTargetListener(viewModel);
            datePickerFragment.show(fm, "Start Date");
            // Saves the config as it stands; the picked day is saved later in onDateSet.
            viewModel.saveAndRefresh();
        }
        else
        {
            if (arg2 == 5)
            {
                final FragmentTransaction fm = viewModel.getFragmentManager().beginTransaction();
                viewModel.pickingStart = false;
                final DatePickerFragment datePickerFragment = new DatePickerFragment();
                final Bundle memento = new Bundle();
                memento.putLong("date", viewModel.config.endAnalysisDate);
                datePickerFragment.setArguments(memento);
                datePickerFragment.setTargetListener(viewModel);
                datePickerFragment.show(fm, "Start Date");
                viewModel.saveAndRefresh();
            }
            else
            {
                // The row position becomes the preset, so tapping "Past 3 Months" at position 2
                // sets periodPreset to 2.
                viewModel.config.periodPreset = arg2;

                viewModel.saveAndRefresh();
            }
        }
        // Rebuilt so the check icon follows the new preset.
        viewModel.buildItems();
    }
}
