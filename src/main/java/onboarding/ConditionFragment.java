/*
 * Shows a selectable list of conditions during onboarding and hands the user's choices to the
 * host. onCreateView builds the rows from conditionNames plus a trailing Other entry and binds
 * them through an OptionAdapter. onStart wires the back and next buttons. The next path ends in
 * submitConditions, which stores the adapter's selected values on the host and advances the pager.
 * The adapter only exists once onCreateView has run, so submitConditions depends on the view
 * having been created first.
 */
package onboarding;

import android.os.Bundle;
import android.widget.TextView;

import com.teldanex.mysymptoms.R;

import java.util.ArrayList;
import java.util.Arrays;

import app.diary.ui.OptionAdapter;
import model.CodeLabelPair;
import model.CodeLabelRecord;

// OnboardingPageFragment - ConditionFragment
public class ConditionFragment extends OnboardingPageFragment {
    private android.view.View rootView;
    private android.widget.ListView listView;
    private app.diary.ui.OptionAdapter adapter;
    /**
     * Fixed labels in display order; each becomes a list row that carries code 1.
     */
    private ArrayList<String> conditionNames = new ArrayList<>(Arrays.asList(
            "IBS",
            "IBD (Crohn's disease)",
            "IBD (Celiac disease)",
            "Food sensitivity / intolerance",
            "Migraines",
            "Eczema"));
    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, android.view.MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes all options-menu items while this page is shown.
        menu.clear();
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.screen_onboard_conditions, container, false);
        trackScreen("ConditionFragment");
        listView = rootView.findViewById(R.id.listView);
        ArrayList list = new ArrayList<>();
        for (String item : conditionNames) {
            list.add(new CodeLabelPair(1, item));
        }
        // The Other row is built as a CodeLabelRecord rather than a CodeLabelPair, and it also
        // carries code 1.
        list.add(new CodeLabelRecord(1, "Other"));
        TextView tv = new TextView(getActivity());
        // 15 dp converted to pixels: at density 2.0 the footer spacer is 30 px tall, which leaves
        // blank space below the last row.
        int extraHeight = (int)(15 * getResources().getDisplayMetrics().density);
        tv.setHeight(extraHeight);
        tv.setOnClickListener(null);
        listView.addFooterView(tv);
        adapter = new OptionAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        android.widget.ImageButton button = rootView.findViewById(R.id.backButton);
        button.setOnClickListener(new Intro1NextListener(this));
        android.widget.Button nextButton = rootView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new Intro1ActionListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    final void submitConditions() {
        // The selection is read from the adapter when Next is pressed, so the host gets whatever
        // is ticked at that moment. It replaces the host's list instead of adding to it.
        host.setConditions(adapter.getSelectedValues());
        host.nextPage();
    }
}
