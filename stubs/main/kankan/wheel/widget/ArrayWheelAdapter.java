/*
 * Stand-in for android-wheel's ArrayWheelAdapter (kankan.wheel.widget), a library that no registry
 * serves: the items a wheel shows, from an array.
 */
package kankan.wheel.widget;

public class ArrayWheelAdapter<T> {
	private final T[] mItems;

	public ArrayWheelAdapter(T[] items) {
		mItems = items;
	}

	public int getItemsCount() {
		return mItems.length;
	}

	public String getItem(int index) {
		return mItems[index].toString();
	}
}
