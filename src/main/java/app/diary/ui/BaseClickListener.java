/*
 * Declares an abstract click-listener base type that adds no members of its own.
 */
package app.diary.ui;

import android.view.View;

abstract class BaseClickListener implements View.OnClickListener {
}
