/*
 * Holds one subtitle text and the frame range it covers. The no-argument form starts with empty
 * text and Range.ZeroRange.
 */
package com.renvirex.strategy.intro;

public class PlayerSSASubItem {
	private String       _text;
	private Range        _range;

	public PlayerSSASubItem() {
		_text = "";
		_range = Range.ZeroRange;
	}

	public PlayerSSASubItem(String str, Range rng) {
		_text = str;
		_range = rng;
	}

	public void setText(String str) { _text = str; }
	public void setRange(Range rng) { _range = rng; }

	public String text() { return _text;  }
	public Range   range() { return _range; }
}
