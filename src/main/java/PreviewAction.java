/**
 * Stores the chosen preview grid; the images screen takes it when Back returns there.
 */
final class PreviewAction implements ActionHandler {
    private final ChoiceBox choice;

    /**
     * The form parameter is not kept.
     */
    PreviewAction(SettingsForm form, ChoiceBox choice) {
        this.choice = choice;
    }

    public final void actionPerformed(ActionEvent event) {
        // The selected index is stored as one byte under the record name "preview".
        SettingsForm.storeRecord(new byte[]{(byte) this.choice.getSelectedIndex()}, "preview");
    }
}
