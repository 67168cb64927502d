/*
 * Drives the forge screen (icon 6) and checks that forging spends money, clears the material slots
 * and raises the piece's plus. It also checks the +10 cap and a lack of money, which both leave
 * everything as it was. Choosing another piece returns the first to its own bag, and leaving the
 * forge returns the piece and materials. An empty material pack gives a message.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ForgeTest extends GameTestBase
{
    private static int countOf(int id)
    {
        // Material rows are {id, count}; a missing id counts as 0.
        for (int n = 0; GameData.materials != null && n < GameData.materials.length; n++)
        {
            if (GameData.materials[n][0] == id)
                return GameData.materials[n][1];
        }
        return 0;
    }

    /**
     * Opens the forge, takes the first piece and fills the three material slots with the first
     * material listed.
     */
    private static ForgeScreen prepare()
    {
        openIcon(6);
        ForgeScreen forge = AppState.app.scene.forgeScreen;
        press(FIRE, FIRE);
        for (int n = 0; n < 3; n++)
            press(DOWN, FIRE, FIRE);
        press(DOWN);
        return forge;
    }

    @Test
    public void forgingRaisesThePiece()
    {
        ForgeScreen forge = prepare();
        Item piece = forge.selectedItem;
        assertEquals(2, piece.id);
        // All units of material 1 now sit in the three slots; leaving later shows there were 3.
        assertEquals(0, countOf(1));
        press(FIRE);
        // The confirmation overlay's exact text is compared, cost included.
        assertEquals("\u953b\u9020\u8be5\u88c5\u5907\u9700\u82b1\u8d39\u94f6\u4e24100\uff0c\u662f\u5426\u953b\u9020\uff1f", AppState.app.scene.overlay.text);
        press(FIRE);
        assertEquals(1, piece.plus);
        // Attack rises to 33 at +1, and 100 of the 500 is spent.
        assertEquals(33, piece.getAttack());
        assertEquals(400, GameData.money);
        assertEquals(0, forge.materialSlots[0] + forge.materialSlots[1] + forge.materialSlots[2]);
        assertEquals("\u953b\u9020\u6210\u529f", AppState.app.scene.overlay.text);
    }

    @Test
    public void noForgingPastPlusTen()
    {
        ForgeScreen forge = prepare();
        // Set straight to the cap; the refusal overlay appears instead of the cost prompt.
        forge.selectedItem.plus = 10;
        press(FIRE);
        assertEquals("\u62b1\u6b49\uff0c\u6bcf\u4ef6\u88c5\u5907\u53ea\u80fd\u953b\u9020\u5230+10", AppState.app.scene.overlay.text);
        press(FIRE);
        // Closing the refusal leaves no overlay, and neither plus nor money changes.
        assertNull(AppState.app.scene.overlay);
        assertEquals(10, forge.selectedItem.plus);
        assertEquals(500, GameData.money);
    }

    @Test
    public void notEnoughMoneyChangesNothing()
    {
        ForgeScreen forge = prepare();
        // Below the cost of 100, so the forge refuses and keeps the loaded material slots.
        GameData.money = 50;
        press(FIRE, FIRE);
        assertEquals("\u94f6\u4e24\u4e0d\u8db3", AppState.app.scene.overlay.text);
        assertEquals(0, forge.selectedItem.plus);
        assertEquals(50, GameData.money);
        assertEquals(1, forge.materialSlots[2]);
    }

    @Test
    public void anEarlierChoiceGoesBackToItsOwnBag()
    {
        openIcon(6);
        // Picking a second piece sends the first back to the front of bag 0; bag 1 becomes null
        // once its only piece is taken.
        press(FIRE, FIRE, FIRE, FIRE);
        assertEquals(3, AppState.app.scene.forgeScreen.selectedItem.id);
        assertEquals(2, GameData.equipmentBags[0][0].id);
        assertNull(GameData.equipmentBags[1]);
    }

    @Test
    public void leavingReturnsPieceAndMaterials()
    {
        prepare();
        // The piece in the forge is out of the count until leaving returns it, together with the 3
        // materials.
        assertEquals(7, GameData.countEquipments());
        press(RIGHT_SOFT);
        assertNull(AppState.app.scene.forgeScreen);
        // Leaving the forge goes back to state 1 with the forge screen dropped.
        assertEquals(1, AppState.app.scene.state);
        assertEquals(8, GameData.countEquipments());
        assertEquals(3, countOf(1));
        assertEquals(2, GameData.equipmentBags[0][0].id);
    }

    @Test
    public void noMaterialPopupOnceThePackIsEmpty()
    {
        // A single unit: the first slot takes it and the next slot finds the pack empty, so slot 1
        // stays 0.
        GameData.materials = new short[][] { { 1, 1 } };
        openIcon(6);
        ForgeScreen forge = AppState.app.scene.forgeScreen;
        press(DOWN, FIRE, FIRE, DOWN, FIRE);
        assertEquals("\u5305\u4e2d\u65e0\u6750\u6599", AppState.app.scene.overlay.text);
        assertEquals(1, forge.materialSlots[0]);
        assertEquals(0, forge.materialSlots[1]);
    }
}
