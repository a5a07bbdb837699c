// Stand-in for jfxtras-labs' ListSpinner (JavaFX 2.2): hands on to jfxtras-controls' ListSpinner.
package jfxtras.labs.scene.control;

public class ListSpinner<T> extends jfxtras.scene.control.ListSpinner<T> {
	public ListSpinner() {
		super();
	}

	public ListSpinner(int pFrom, int pTo) {
		super(pFrom, pTo);
	}

	public ListSpinner(int pFrom, int pTo, int pStep) {
		super(pFrom, pTo, pStep);
	}
}
