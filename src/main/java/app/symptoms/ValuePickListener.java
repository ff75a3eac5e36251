/*
 * Callback that receives a picked float value with its tag and category.
 */
package app.symptoms;

public interface ValuePickListener {
   void onValuePicked(String tag, String category, float data);
}
