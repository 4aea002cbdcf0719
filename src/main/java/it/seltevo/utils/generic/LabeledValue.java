package it.seltevo.utils.generic;

import java.util.ArrayList;
import java.util.List;

/**
 * A value paired with the label (usually a message key) shown for it.
 */
public class LabeledValue<T> {

	private String label;
	private T value;

	public LabeledValue() {
	}

	public LabeledValue(String label, T value) {
		this.label = label;
		this.value = value;
	}

	public String getLabel() {
		return label;
	}

	public T getValue() {
		return value;
	}

	/**
	 * Pairs labels and values by index: the i-th label goes with the i-th value. If one list is
	 * longer, its extra entries are left out.
	 */
	public <X> List<LabeledValue<X>> fromLists(List<String> labels, List<X> values) {
		List<LabeledValue<X>> res = new ArrayList<LabeledValue<X>>();
		int n = Math.min(labels.size(), values.size());
		for (int i = 0; i < n; i++) {
			res.add(new LabeledValue<X>(labels.get(i), values.get(i)));
		}
		return res;
	}
}
