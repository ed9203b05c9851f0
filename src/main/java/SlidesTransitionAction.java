/**
 * Stores the chosen slides mode; the slide show reads it when it starts.
 */
final class SlidesTransitionAction implements ActionHandler {
    private final ChoiceBox choice;

    SlidesTransitionAction(SettingsForm form, ChoiceBox choice) {
        // The form parameter is not kept.
        this.choice = choice;
    }

    public final void actionPerformed(ActionEvent event) {
        // The selected index is stored as one byte under the record name "slidesTransition".
        SettingsForm.storeRecord(new byte[]{(byte) this.choice.getSelectedIndex()}, "slidesTransition");
    }
}
