/**
 * Runnable that runs HuffmanUtil.prepare(), then LayoutPanel.reloadItems for its panel.
 */
final class ItemTask implements Runnable {

    private final LayoutPanel target;

    ItemTask(LayoutPanel target) {
        this.target = target;
    }

    public final void run() {
        HuffmanUtil.prepare();
        LayoutPanel.reloadItems(target);
    }

}
