/**
 * Deletes the chosen stored theme and its record stores, then applies the first theme, which
 * rebuilds the settings.
 */
final class DeleteThemeAction extends MenuItem {
    private final SettingsForm form;

    DeleteThemeAction(SettingsForm form, String name) {
        super(name, null);
        this.form = form;
    }

    public final void actionPerformed(ActionEvent event) {
        ListModel themes = SettingsForm.getThemeList(this.form);
        // With no selection, nothing is deleted or applied.
        if (themes.getSelectedIndex() < 0) {
            return;
        }
        SettingsForm.deleteTheme(this.form, (String) themes.getItemAt(themes.getSelectedIndex()));
        // Read after the delete, so the first entry comes from the list as deleteTheme left it.
        SettingsForm.applyTheme(this.form, (String) themes.getItemAt(0));
    }
}
