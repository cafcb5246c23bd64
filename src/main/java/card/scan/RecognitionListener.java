/*
 * Callback contract with one argument-less onComplete notification.
 */
package card.scan;

public interface RecognitionListener {

	void onComplete();

}
