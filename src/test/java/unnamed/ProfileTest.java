/*
 * Drives the profile slots, name entry, stage selection and stored profiles through key presses
 * and private fields.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ProfileTest {
    /**
     * The '*' key code, which clears the last letter in name entry.
     */
    private static final int STAR = 42;

    @Test
    public void aNewProfileTakesANameAndACharacterAndIsListed() throws Exception {
        Phone.start(320, 240);
        MenuScreen menu = Phone.toMainMenu();
        // FIRE on the main menu lists the profiles (15) with slot 0 empty; FIRE on it starts name
        // entry (10).
        Phone.press(Phone.FIRE);
        assertEquals(15, Phone.state(menu));
        assertEquals("_ _ _", ProfileStore.slotLabels[0]);
        Phone.press(Phone.FIRE);
        assertEquals(10, Phone.state(menu));

        // A, B, then a third letter that * clears again
        Phone.press(new int[] {Phone.DOWN, Phone.RIGHT, Phone.DOWN, Phone.DOWN, Phone.RIGHT, Phone.DOWN, STAR});
        assertEquals("AB____", Phone.get(menu, "nameBuffer").toString());
        // FIRE keeps "AB" and opens the character choice (16); RIGHT, RIGHT, LEFT pick character
        // 1, and FIRE fills the slot.
        Phone.press(Phone.FIRE);
        assertEquals(16, Phone.state(menu));
        assertEquals("AB", ProfileStore.playerName);

        Phone.press(new int[] {Phone.RIGHT, Phone.RIGHT, Phone.LEFT});
        Phone.press(Phone.FIRE);
        assertEquals(15, Phone.state(menu));
        assertEquals("AB", ProfileStore.slotLabels[0]);
        assertEquals(1, ProfileStore.slotCharacters[0]);
        assertEquals(1, ProfileStore.getSlotState(0));
    }

    @Test
    public void aBlankNameIsAnonymous() throws Exception {
        Phone.start(320, 240);
        MenuScreen menu = Phone.toMainMenu();
        // A name entered with no letters becomes "ANONYMOUS".
        Phone.press(new int[] {Phone.FIRE, Phone.DOWN, Phone.FIRE, Phone.FIRE});
        assertEquals(16, Phone.state(menu));
        assertEquals("ANONYMOUS", ProfileStore.playerName);
    }

    @Test
    public void deletingAProfileAsksFirstThenEmptiesTheSlot() throws Exception {
        Phone.start(320, 240);
        ProfileStore.setSlot(2, 1, "CD", 1, 0);
        MenuScreen menu = Phone.toMainMenu();
        // Two DOWNs select slot 2 and the right soft key asks first (17); a second right soft key
        // cancels and keeps the slot.
        Phone.press(new int[] {Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.RIGHT_SOFT});
        assertEquals(17, Phone.state(menu));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(15, Phone.state(menu));
        assertEquals("CD", ProfileStore.slotLabels[2]);

        // Asking again and confirming with FIRE empties the slot, state 0.
        Phone.press(new int[] {Phone.RIGHT_SOFT, Phone.FIRE});
        assertEquals(15, Phone.state(menu));
        assertEquals("_ _ _", ProfileStore.slotLabels[2]);
        assertEquals(0, ProfileStore.getSlotState(2));
    }

    @Test
    public void stageSelectShowsLocksBarsAndTheMissionOfAnUnlockedStage() throws Exception {
        Phone.start(320, 240);
        // Slot 3 has two open stages and stage 0's score at its target, saved before the menu
        // opens.
        ProfileStore.setSlot(3, 1, "EF", 2, 2);
        ProfileStore.currentSlot = 3;
        ProfileStore.slotStageScores[3][0] = GameConstants.levelTargets[0];
        ProfileStore.saveProfile();
        ProfileStore.currentStage = 0;
        MenuScreen menu = Phone.toMainMenu();
        // The stage selection opens on the last open stage, the second
        Phone.press(new int[] {Phone.FIRE, Phone.UP, Phone.UP, Phone.FIRE});
        assertEquals(13, Phone.state(menu));

        Image screen = Phone.screen();
        assertEquals(0x404040, Phone.pixel(screen, 232 + 5, 82 + 20));
        assertEquals(0x4070B0 + 0x081000, Phone.pixel(screen, 199 + 5, 19 + 20));
        for (int segment = 0; segment < 4; segment++) {
            assertEquals(0x33DD33, Phone.pixel(screen, 119 + 18 + segment * 10 + 5, 1 + 64 - 10 + 2));
            assertEquals(0x606060, Phone.pixel(screen, 199 + 18 + segment * 10 + 5, 19 + 64 - 10 + 2));
        }
        assertEquals(0xE0C060, Phone.pixel(screen, 112, 85));

        // DOWN then FIRE on a locked stage stays in selection; UP then FIRE on stage 1 shows its
        // mission (14), text 71.
        Phone.press(new int[] {Phone.DOWN, Phone.FIRE});
        assertEquals(13, Phone.state(menu));
        Phone.press(new int[] {Phone.UP, Phone.FIRE});
        assertEquals(14, Phone.state(menu));
        assertEquals(1, ProfileStore.currentStage);
        assertEquals(UiText.getInstance().get(71), Phone.get(Phone.get(menu, "dialog"), "text"));
        // A mission shorter than its box stays at the top of it, scrolled or not
        Phone.press(Phone.DOWN);
        assertEquals(0, ((Integer) Phone.get(Phone.get(menu, "dialog"), "scrollOffset")).intValue());
        // FIRE on the mission starts play, canvas state 4.
        Phone.press(Phone.FIRE);
        assertEquals(4, Phone.state(Phone.canvas));
    }

    @Test
    public void profilesSurviveARestart() throws Exception {
        Phone.start(320, 240);
        // Two slots are saved, then their memory copies are wiped before a fresh canvas in the
        // same JVM.
        ProfileStore.setSlot(3, 1, "EF", 2, 2);
        ProfileStore.setSlot(4, 1, "GH", 3, 2);
        ProfileStore.currentSlot = 4;
        ProfileStore.slotStageScores[3][2] = 56;
        ProfileStore.slotStageScores[4][1] = 1234;
        ProfileStore.saveProfile();
        // What the phone forgets when the game stops
        ProfileStore.slotLabels[4] = "_ _ _";
        ProfileStore.slotOpenStages[4] = 1;
        ProfileStore.slotCharacters[4] = 0;
        ProfileStore.slotStageScores[4] = new int[8];
        ProfileStore.slotStageScores[3] = new int[8];

        Phone.start(320, 240);
        Phone.toMainMenu();
        // Opening the profile list brings back every wiped value from storage.
        Phone.press(Phone.FIRE);
        assertEquals("GH", ProfileStore.slotLabels[4]);
        assertEquals(3, ProfileStore.slotOpenStages[4]);
        assertEquals(2, ProfileStore.slotCharacters[4]);
        assertEquals(1234, ProfileStore.slotStageScores[4][1]);
        assertEquals(56, ProfileStore.slotStageScores[3][2]);
    }
}
