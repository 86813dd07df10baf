/*
 * Ordered list of subtitle items with a lookup from frame number to item. The last match is cached
 * so that successive ticks inside the same range skip the scan; clearing or removing items resets
 * that cache.
 */
package com.renvirex.strategy.intro;

import java.util.ArrayList;

public class PlayerSSASub {
	private final ArrayList<PlayerSSASubItem> _subs;
	private       PlayerSSASubItem            cachedSub;

	public PlayerSSASub() {
		_subs     = new ArrayList<>();
		cachedSub = null;
	}

	public int count() { return _subs.size(); }
	public void clear() {
		cachedSub = null;
		_subs.clear();
	}
	public PlayerSSASubItem[] subs() { return _subs.toArray(new PlayerSSASubItem[_subs.size()]); }

	/**
	 * Checks the cached item first, then scans in list order and returns the first item whose
	 * range contains the frame. With no match it returns null and keeps the old cache.
	 */
	public PlayerSSASubItem subForFrame(int frame) {

		if ((cachedSub != null) && cachedSub.range().locationInRange(frame)) {
			return cachedSub;
		}

		for (int index = 0; index < _subs.size(); index++) {
			PlayerSSASubItem subitem = _subs.get(index);

			if (subitem.range().locationInRange(frame)) {
				cachedSub = subitem;
				return subitem;
			}
		}

		return null;
	}

	public PlayerSSASubItem subAtIndex(int idx) {
		return (idx >= 0 && idx < _subs.size()) ? _subs.get(idx) : null;
	}

	private void addSub(PlayerSSASubItem sub) { _subs.add(sub); }

	public void addSubTextWithRange(String str, Range rng) {
		addSub(new PlayerSSASubItem(str, rng));
	}

	public void insertSubAtIndex(PlayerSSASubItem sub, int idx) {
		if ((idx >= 0) && (idx <= _subs.size())) {
			_subs.add(idx, sub);
		}
	}

	// Removing clears the cache, so a removed item is not returned from it.
	public void removeSub(PlayerSSASubItem sub) { if (sub != null) _subs.remove(sub); cachedSub = null; }

	public void removeSubAtIndex(int idx) { if ((idx >= 0) && (idx < _subs.size())) _subs.remove(idx); cachedSub = null; }
}
