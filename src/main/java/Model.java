/**
 * Base class for layout managers.
 */
public abstract class Model {
	/**
	 * Positions and sizes the components of the given container.
	 * 
	 * @param parent
	 *            components container that is rendered using this layout
	 */
	public abstract void layoutContainer(Panel parent);

	/**
	 * Defines the container preferred size
	 * 
	 * @param parent
	 *            the container whose preferred size is computed
	 * @return the preferred dimension for this container
	 */
	public abstract Dimension preferredLayoutSize(Panel parent);

	/**
	 * Adds a component together with constraints. Layouts that do not override
	 * this method don't support adding with arguments.
	 * 
	 * @param constraints
	 *            arguments about the component being added that may be used
	 *            for positionning
	 * @param component
	 *            component being added
	 * @param parent
	 *            the container that is being laid out
	 */
	public void addLayoutComponent(Object constraints, Item component, Panel parent) {
		// Thrown on every call unless a subclass overrides this method. The message names the
		// concrete layout, for example FlowLayout.
		throw new IllegalStateException("Layout doesn't support adding with arguments: "
				+ getClass().getName());
	}

	/**
	 * Lets the layout manager remove the indicated component; does nothing by
	 * default.
	 * 
	 * @param component
	 *            the component being removed
	 */
	public void removeLayoutComponent(Item component) {
	}

	/**
	 * Returns the constraints for the given component. Returns null if no
	 * constraints are used.
	 */
	public Object getLayoutConstraints(Item component) {
		return null;
	}

	/**
	 * Signals whether this is a flexible layout.
	 * 
	 * @return whether this Model is flexible or not
	 */
	public boolean isFlexible() {
		// Subclasses that do not override this report false.
		return false;
	}

}
