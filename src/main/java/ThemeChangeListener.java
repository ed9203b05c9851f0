/**
 * Applies the theme named by the choice box's selected item each time the box fires, handing
 * applyTheme the settings form to refresh.
 */
final class ThemeChangeListener implements ActionHandler
{
    private final ChoiceBox list;
    private final SettingsForm settings;

    ThemeChangeListener(SettingsForm settings, ChoiceBox list)
    {
        this.settings = settings;
        this.list = list;
    }

    public final void actionPerformed(ActionEvent actionEvent)
    {
        SettingsForm.applyTheme(this.settings, (String)list.getSelectedItem());
    }
}
