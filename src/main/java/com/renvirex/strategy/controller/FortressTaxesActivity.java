/*
 * Shows the tax revenues of the fortress in Engine.selectedFortress in a dialog, with a localized
 * title and one label for each of five resources.
 */
package com.renvirex.strategy.controller;

import android.os.Bundle;
import android.widget.TextView;

import com.renvirex.strategy.Engine;
import com.renvirex.strategy.Localization;
import com.renvirex.strategy.R;

public class FortressTaxesActivity extends DialogActivity {

	private TextView header;
	private TextView backButton;
	private TextView woodLabel;
	private TextView foodLabel;
	private TextView stoneLabel;
	private TextView ironLabel;
	private TextView sulphurLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fortress_taxes);

		header = (TextView) findViewById(R.id.taxesHeader);
		header.setText(Localization.localizedStringForId("fortress.taxes.title"));

		backButton = (TextView) findViewById(R.id.backTextView);
		// The back label's layout text is used as the localization key, so the layout must hold a
		// key rather than final wording.
		backButton.setText(Localization.localizedStringForId((String) backButton.getText()));

		// With no fortress selected, only the title and back label are set and the five resource
		// labels keep their layout text.
		if (Engine.selectedFortress != null) {
			foodLabel = (TextView) findViewById(R.id.labelFood);
			// toString is called on each map lookup, so the revenue map needs an entry for each of
			// food, stone, wood, iron and sulphur.
			foodLabel.setText(Engine.selectedFortress.getTaxRevenues().get("food").toString());

			stoneLabel = (TextView) findViewById(R.id.labelStone);
			stoneLabel.setText(Engine.selectedFortress.getTaxRevenues().get("stone").toString());

			woodLabel = (TextView) findViewById(R.id.labelWood);
			woodLabel.setText(Engine.selectedFortress.getTaxRevenues().get("wood").toString());

			ironLabel = (TextView) findViewById(R.id.labelIron);
			ironLabel.setText(Engine.selectedFortress.getTaxRevenues().get("iron").toString());

			sulphurLabel = (TextView) findViewById(R.id.labelSulphur);
			sulphurLabel.setText(Engine.selectedFortress.getTaxRevenues().get("sulphur").toString());
		}
	}
}
