/*
 * Asks how the user heard of the app, as a multi-select list, and passes the answer to the host.
 * onCreateView builds the rows from sourceNames plus an Other entry and binds them through an
 * OptionAdapter. onStart wires the back and next listeners. The next path ends in submitSources,
 * which reads the adapter's selection, stores it on the host and advances. That step depends on
 * onCreateView having created the adapter.
 */
package onboarding;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teldanex.mysymptoms.R;

import java.util.ArrayList;
import java.util.Arrays;

import app.diary.ui.OptionAdapter;
import model.CodeLabelPair;
import model.CodeLabelRecord;

public class InboundFragment extends OnboardingPageFragment {
    private View rootView;
    private ListView sourceList;
    private OptionAdapter sourceAdapter;
    /**
     * Labels shown in this order; each row gets code 1, and an Other row is appended after them.
     */
    private ArrayList<String> sourceNames = new ArrayList<>(Arrays.asList(
            "Doctor",
            "Dietitian",
            "Nutritionist",
            "Search engine (Google, Bing, etc)",
            "Play Store",
            "Facebook",
            "X",
            "Online article",
            "Friends / family"
            ));
    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, android.view.MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.screen_onboard_inbound, container, false);
        trackScreen("InboundFragment");
        sourceList = rootView.findViewById(R.id.listView);
        ArrayList list = new ArrayList<>();
        for (String item : sourceNames) {
            list.add(new CodeLabelPair(1, item));
        }
        // Other is a CodeLabelRecord, unlike the CodeLabelPair rows before it, and it also carries
        // code 1.
        list.add(new CodeLabelRecord(1, "Other"));
        TextView tv = new TextView(getActivity());
        // 15 dp in pixels: at density 3.0 the footer spacer is 45 px, which leaves room below the
        // last row.
        int extraHeight = (int)(15 * getResources().getDisplayMetrics().density);
        tv.setHeight(extraHeight);
        tv.setOnClickListener(null);
        sourceList.addFooterView(tv);
        sourceAdapter = new OptionAdapter(getActivity(), list);
        sourceList.setAdapter(sourceAdapter);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        android.widget.ImageButton backButton = rootView.findViewById(R.id.backButton);
        backButton.setOnClickListener(new InboundBackListener(this));
        android.widget.Button nextButton = rootView.findViewById(R.id.nextButton);
        nextButton.setOnClickListener(new InboundNextListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    final void submitSources() {
        // The adapter's current selection replaces the empty inbound list created in
        // OnboardingFragment.onCreate; then the pager advances.
        host.setInbound(sourceAdapter.getSelectedValues());
        host.nextPage();
    }
}
