// Stand-in for jfxtras-labs' ListSpinnerCaspianSkin (JavaFX 2.2): hands on to jfxtras-controls' ListSpinnerSkin,
// whose nested enums ArrowDirection and ArrowPosition it inherits.
package jfxtras.labs.internal.scene.control.skin;

import jfxtras.internal.scene.control.skin.ListSpinnerSkin;
import jfxtras.labs.scene.control.ListSpinner;

public class ListSpinnerCaspianSkin<T> extends ListSpinnerSkin<T> {
	public ListSpinnerCaspianSkin(ListSpinner<T> pControl) {
		super(pControl);
	}

	// a JavaFX 2.2 skin was itself a node; now the control is sized
	public void setMaxWidth(double pWidth) {
		getSkinnable().setMaxWidth(pWidth);
	}

	// SkinBase leaves the control's padding out of its sizes, which cut the value to an ellipsis;
	// a read-only value is shown whole, even where the callers set a smaller maximum width
	@Override
	protected double computeMinWidth(double pHeight, double pTopInset, double pRightInset, double pBottomInset, double pLeftInset) {
		if (getSkinnable().isEditable()) {
			return super.computeMinWidth(pHeight, pTopInset, pRightInset, pBottomInset, pLeftInset);
		}
		return computePrefWidth(pHeight, pTopInset, pRightInset, pBottomInset, pLeftInset);
	}

	@Override
	protected double computePrefWidth(double pHeight, double pTopInset, double pRightInset, double pBottomInset, double pLeftInset) {
		return super.computePrefWidth(pHeight, pTopInset, pRightInset, pBottomInset, pLeftInset) + pLeftInset + pRightInset;
	}
}
