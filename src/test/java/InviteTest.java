/*
 * Writes an address book file, points pim.contacts at it, starts the app and opens
 * AddressBookScreen, then checks the invite list and the number screen's Back. find returns the
 * first item of a class on the current form, in component order.
 */
import java.io.File;
import java.io.FileWriter;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class InviteTest {

    /** The invite list AddressBookScreen shows, read from an address book file holding the given lines. */
    private static ItemList invite(String contacts) throws Exception {
        File file = File.createTempFile("contacts", ".txt");
        file.deleteOnExit();
        FileWriter out = new FileWriter(file);
        out.write(contacts);
        out.close();
        // Set before the app starts and the screen is built.
        System.setProperty("pim.contacts", file.getPath());
        TestSupport.app();
        new AddressBookScreen(new Form("Images"));
        return (ItemList) find(ItemList.class);
    }

    private static Item find(Class type) {
        Form form = Display.getInstance().getCurrent();
        for (int i = 0; i < form.getComponentCount(); i++)
            if (type.isInstance(form.getComponentAt(i)))
                return form.getComponentAt(i);
        throw new AssertionError("no " + type.getName() + " on " + form.getTitle());
    }

    @Test(timeout = 20000)
    public void listsContactsWithANumberAndNamesTheNameless() throws Exception {
        // Each line is name;number: Bob has no number and is left out, and the empty name is
        // listed as Unknown.
        ListModel list = invite("Ann;555 01\nBob\n;555 03\n").getModel();
        assertEquals(2, list.getSize());
        AlbumInfo ann = (AlbumInfo) list.getItemAt(0);
        AlbumInfo nameless = (AlbumInfo) list.getItemAt(1);
        assertEquals("Ann 555 01", ann.title + " " + ann.subtitle);
        assertEquals("Unknown 555 03", nameless.title + " " + nameless.subtitle);
    }

    @Test(timeout = 20000)
    public void backAddsTheNumberPickedOnTheNumberScreen() throws Exception {
        ItemList contacts = invite("Ann;555 01\nCy;555 02\n");
        Form inviteForm = Display.getInstance().getCurrent();
        Network numberScreen = new Network(contacts);
        // The number screen is now current; DOWN moves its list to Cy's row, filling the text
        // field with 555 02.
        find(ItemList.class).keyPressed(Canvas.DOWN);
        assertEquals("555 02", ((TextInput) find(TextInput.class)).getText());
        Network.goBack(numberScreen);
        assertSame(inviteForm, Display.getInstance().getCurrent());
        // Back returns to the invite form and adds the picked number as a third row after Ann and
        // Cy.
        assertEquals(3, contacts.getModel().getSize());
        assertEquals("555 02", ((AlbumInfo) contacts.getModel().getItemAt(2)).subtitle);
    }
}
