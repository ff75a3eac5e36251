package app.screens2;

import app.model.FoodItem;

/**
 * Callback pair telling a listener which food item was selected or deselected.
 */
public interface SymptomSelectionListener {
    public void onSelected(FoodItem sourceFoodItem);
    public void onDeselected(FoodItem sourceFoodItem);
}
