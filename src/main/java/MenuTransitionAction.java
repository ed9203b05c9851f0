/**
 * Stores the chosen menu transition; forms read it each time their command menu opens or closes.
 */
final class MenuTransitionAction implements ActionHandler {
    private final ChoiceBox choice;

    MenuTransitionAction(SettingsForm form, ChoiceBox choice) {
        this.choice = choice;
    }

    public final void actionPerformed(ActionEvent event) {
        // The selected index is stored as a single byte under the key menuTransition.
        SettingsForm.storeRecord(new byte[]{(byte) this.choice.getSelectedIndex()}, "menuTransition");
    }
}
