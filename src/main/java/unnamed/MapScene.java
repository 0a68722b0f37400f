/*
 * Runs a scrollable map screen drawn in a 240 by 320 view: a cursor is moved with held keys, a
 * follower sprite trails it, a bus and a car loop along point paths, and the unlocked scene under
 * the cursor gets a name label. handleCommand builds everything in stages, detachLayers adds the
 * built layers to the canvas stage, and update is then called once per frame. update first plays
 * any timed notice or pending unlock messages, then reads keys and calls updateScene. updateScene
 * re-places every sprite layer from the shared scrollX and scrollY camera offset. The value update
 * returns tells the caller which scene was chosen, 99, or -1 for nothing yet.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;

public final class MapScene
{

    /**
     * Per-frame step of the follower, computed by stepTowards(2) and capped by mapSettings[4] and
     * mapSettings[5].
     */
    private int pigDx;
    private int pigDy;
    /**
     * Each row is one path point as map coordinates, with column 0 the x and column 1 the y.
     */
    private int busPos[][];
    private int carPos[][];
    /**
     * Start positions, indexed by the waypoint that command 60 receives.
     */
    private int pigPos[][];
    /**
     * Index use: 0 and 1 are the horizontal and vertical map extents, 2 and 3 are the cursor
     * speeds, 4 and 5 are the follower's maximum steps, 6 and 7 with step 8 drive layer 11, and 9
     * and 10 with step 11 drive layer 12.
     */
    private int mapSettings[];
    private SpriteAnimator sprites;
    private SpriteSet mapData;
    /**
     * Camera offset that is added to map coordinates to get view coordinates. For maps at least as
     * big as the view, clampCamera keeps it between -(mapSettings[0] - 240) and 0.
     */
    private int scrollX;
    private int scrollY;
    /**
     * Index of the unlocked scene under the cursor, or -1 if there is none. updateScene writes it,
     * and update reads it on the next frame.
     */
    private int waypoint;
    /**
     * Cursor position in map coordinates.
     */
    private int playerX;
    private int playerY;
    /**
     * This frame's cursor step. update resets it every frame, so the cursor moves only while a key
     * is held.
     */
    private int moveDx;
    private int moveDy;
    /**
     * Follower position in map coordinates. It heads for playerX + labelOffsetX, playerY.
     */
    private int pigX;
    private int pigY;
    /**
     * Shift that puts the follower beside the current label. updateScene zeroes it and showLabel
     * sets it.
     */
    private int labelOffsetX;
    private int labelOffsetY;
    private int busX;
    private int busY;
    private int busDx;
    private int busDy;
    /**
     * Row of busPos the bus is currently heading for.
     */
    private int busIndex;
    private int busTick;
    private int carX;
    private int carY;
    private int carDx;
    private int carDy;
    private int carIndex;
    private int carTick;
    /**
     * Ping-pong counter that goes 0 to 12 and back. updateScene turns it into the tint of layer 7.
     */
    private int animFrame;
    private boolean animReverse;
    private BitmapFont mapFont;
    private StringRenderer label;
    private BounceAnimator cursor;
    private Font font;
    private BitmapFont messageFont;
    private Main.MainCanvas canvas;
    private BitmapFont confirmFont;
    private WrappedTextList dialog;
    private SpriteSet confirmData;
    private SpriteAnimator confirmSprites;
    /**
     * Frames the current popup has been open, where 0 means closed. It is set to 1 and then bumped
     * every frame, and once it is above 10 the next call closes the popup, so a popup lasts about
     * ten frames.
     */
    private int messageTimer;
    /**
     * Unlock messages left to show. Each one shows unlockedScenes[unlockCount - 1].
     */
    private int unlockCount;
    /**
     * Value returned by update. It is -1 until a scene or action is chosen.
     */
    private int pendingAction;
    /**
     * Set when a select key is pressed on waypoint 13 after miniGamePlayed. While it is set,
     * update shows the notice popup instead of handling input.
     */
    private boolean confirmPending;

    public MapScene(Main.MainCanvas canvas)
    {
        animReverse = false;
        // Face 0, style 0 and size 8 are the MIDP system face, plain style and small size.
        font = Font.getFont(0, 0, 8);
        this.canvas = canvas;
    }

    /**
     * Commands depend on each other. 30 loads the tables that 40 and 60 read (40 reads busPos[0]
     * and carPos[0]). 60 needs the sprites built by 40. update needs the dialog from 50.
     */
    public final void handleCommand(int command, byte arg)
    {
        // Unknown command numbers are ignored.
        switch(command)
        {
        default:
            return;

        case 30: // '\036'
            // The loop loads the four tables one per step, in the order busPos, carPos, pigPos,
            // mapSettings.
            for(byte step = 0; step < 4; step++)
            {
                byte part = step;
                switch(part)
                {
                default:
                    break;

                case 0: // '\0'
                    busPos = GameUtil.loadArray2D("/MapView/BusPos.txt");
                    break;

                case 1: // '\001'
                    carPos = GameUtil.loadArray2D("/MapView/CarPos.txt");
                    break;

                case 2: // '\002'
                    pigPos = GameUtil.loadArray2D("/MapView/PigPos.txt");
                    break;

                case 3: // '\003'
                    mapSettings = GameUtil.loadIntArray("/MapView/MapSetting.txt");
                    break;
                }
                int scratch[][] = new int[1][1];
            }

            // A failed font load is only printed. cursor then stays null, which update checks
            // before advancing it.
            try
            {
                mapFont = new BitmapFont("/MapView/mapwords.bmf");
                label = new StringRenderer(mapFont, 8);
                cursor = new BounceAnimator(0, 0);
                label.setGlyphPainter(cursor);
                messageFont = new BitmapFont(font, 0xff0000, font.getHeight());
                new StringRenderer(messageFont, 10);
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            // Only a message is printed here, but updateScene later reads progressData[12] and
            // progressData[i] for every scene name.
            if(canvas.progressData == null)
                System.out.println("GameCanvas.stageStatus is null    no data mustbe err!");
            pendingAction = -1;
            // The number of unlock messages is taken here, once. update counts it down against
            // unlockedScenes.
            if(canvas.unlockedScenes != null)
                unlockCount = canvas.unlockedScenes.length;
            else
                unlockCount = 0;
            messageTimer = 0;
            return;

        case 40: // '('
            // Layer slots given by the last argument of setSequence are the ones later moved by
            // setOffset and setDirty with the same slot: 3 is the bus, 2 the car, 13 and 14 the
            // follower and cursor, and 11 and 12 the drifting layers.
            mapData = new SpriteSet();
            mapData.load("/MapView/img_map.dat", null, null);
            sprites = new SpriteAnimator(mapData, mapData.getModuleCount() + 5);
            sprites.setSequence(11, 0, false, 0);
            sprites.setSequence(5, 0, true, 1);
            sprites.setSequence(1, 0, true, 2);
            sprites.setSequence(0, 0, true, 3);
            sprites.setSequence(11, 1, true, 4);
            sprites.setSequence(3, 0, true, 5);
            sprites.setSequence(8, 0, true, 6);
            sprites.setSequence(6, 0, true, 7);
            sprites.setSequence(7, 0, true, 8);
            sprites.setSequence(9, 0, true, 9);
            sprites.setSequence(2, 0, true, 11);
            sprites.setSequence(2, 1, true, 12);
            sprites.setSequence(4, 0, true, 10);
            sprites.setSequence(10, 3, true, 15);
            sprites.setSequence(10, 2, true, 16);
            sprites.setSequence(10, 0, true, 17);
            sprites.setSequence(10, 1, true, 18);
            sprites.setSequence(12, 0, true, 14);
            sprites.setDirty(10, false);
            // Slots 15 to 18 sit at the middle of the top, bottom, left and right edges of the 240
            // by 320 view. updateScene shows each one while the view is not at that map edge.
            sprites.setOffset(120, 0, 0, 15);
            sprites.setOffset(120, 320, 0, 16);
            sprites.setOffset(0, 160, 0, 17);
            sprites.setOffset(240, 160, 0, 18);
            scrollX = 0;
            scrollY = 0;
            busTick = 0;
            busIndex = 0;
            // Reads row 0 of busPos and carPos, so command 30 must have run first or these lines
            // fail on a null array. Both vehicles start on their first path point with no step.
            busX = busPos[0][0];
            busY = busPos[0][1];
            busDx = 0;
            busDy = 0;
            carTick = 0;
            carIndex = 0;
            carX = carPos[0][0];
            carY = carPos[0][1];
            carDx = 0;
            carDy = 0;
            animFrame = 0;
            animReverse = false;
            return;

        case 50: // '2'
            confirmFont = new BitmapFont(Font.getFont(0, 0, 8), 0xf28e9d, 18);
            confirmData = new SpriteSet();
            confirmData.load("/Common/confirm.dat", null, new int[0]);
            confirmSprites = new SpriteAnimator(confirmData, 1);
            confirmSprites.setOffset(0, 0, 0, 0);
            // The popup starts hidden. update shows it while a notice or unlock message is open.
            confirmSprites.setSequence(0, 9, false, 0);
            confirmSprites.setDirty(0, false);
            // The text box where update wraps notice and unlock text. It is centred at x 120 and
            // placed at y 130.
            dialog = new WrappedTextList(confirmFont, 5, 120, 56, true, 0);
            dialog.setPosition(120, 130, 17);
            dialog.resetScroll();
            return;

        case 60: // '<'
            // Argument 2 is remapped to 3, so for example arg 2 puts the cursor on pigPos[3] and
            // sets waypoint to 3.
            int index = arg;
            if(index == 2)
                index = 3;
            System.out.println((new StringBuffer()).append("waypoint: ").append(index).toString());
            waypoint = index;
            playerX = pigPos[index][0];
            playerY = pigPos[index][1];
            moveDx = 0;
            moveDy = 0;
            sprites.setSequence(13, 0, true, 13);
            pigX = pigPos[index][0];
            pigY = pigPos[index][1];
            // labelOffsetX and labelOffsetY still hold the values from the last label shown, so
            // the pig starts beside that label's position.
            pigX += labelOffsetX;
            pigY += labelOffsetY;
            // Centres the view on the cursor, since the view's centre is (120, 160). For example,
            // playerX 300 gives scrollX -180, and clampCamera then limits it.
            scrollX = -(playerX - 120);
            scrollY = -(playerY - 160);
            // The clamp methods write scrollX, scrollY, pigX and pigY directly. The arguments are
            // only the values they test.
            clampCamera(scrollX, scrollY);
            clampTarget(pigX, pigY);
            pigDx = 0;
            pigDy = 0;
            sprites.setOffset(scrollX, scrollY, 0, 0);
            sprites.setOffset(scrollX + busX, scrollY + busY, 0, 3);
            sprites.setOffset(scrollX + carX, scrollY + carY, 0, 2);
            sprites.setOffset(scrollX + pigX, scrollY + pigY, 0, 13);
            sprites.setOffset(scrollX + pigX, scrollY + pigY, 0, 14);
            sprites.setOffset(scrollX + mapSettings[6], scrollY + mapSettings[7], 0, 11);
            sprites.setOffset(scrollX + mapSettings[9], scrollY + mapSettings[10], 0, 12);
            sprites.setOffset(scrollX, scrollY, 0, 6);
            sprites.setOffset(scrollX, scrollY, 0, 1);
            sprites.setOffset(scrollX, scrollY, 0, 5);
            sprites.setOffset(scrollX, scrollY, 0, 7);
            sprites.setOffset(scrollX, scrollY, 0, 8);
            sprites.setOffset(scrollX, scrollY, 0, 4);
            // Layers 9, 5 and 6 start hidden. showLabel and updateScene show them when their
            // scenes are under the cursor or unlocked.
            sprites.setDirty(9, false);
            sprites.setDirty(5, false);
            sprites.setDirty(6, false);
            return;
        }
    }

    /**
     * Returns -1 on every frame in which the notice or an unlock message is open. Otherwise it
     * handles keys, advances the map and returns pendingAction.
     */
    public final int update()
    {
        boolean noticeDone;
        if(!confirmPending)
        {
            noticeDone = true;
        } else
        {
            // The first frame opens the popup and fills the dialog. Later frames only count until
            // the timer passes 10.
            if(messageTimer == 0)
            {
                messageTimer = 1;
                confirmSprites.setDirty(0, true);
                dialog.wrapText("\u91CD\u590D\u6216\u65B0\u5F00\u7AE0\u8282\u540E\u80FD\u518D\u6B21\u8FDB\u5165\u5C0F\u6E38\u620F ");
            } else
            if(messageTimer > 10)
            {
                dialog.resetScroll();
                confirmSprites.setDirty(0, false);
                messageTimer = 0;
                confirmPending = false;
            }
            if(messageTimer > 0)
                messageTimer++;
            noticeDone = false;
        }
        boolean unlocksShown;
        if(noticeDone)
        {
            if(canvas.unlockedScenes != null)
            {
                // Unlock messages are shown from the last entry of unlockedScenes to the first, one per
                // countdown of unlockCount. Clearing unlockedScenes at zero makes sure the list is
                // shown only once.
                if(unlockCount == 0)
                {
                    canvas.unlockedScenes = null;
                    unlocksShown = true;
                } else
                {
                    // Same timing as the notice: open on the first frame and close once the timer
                    // passes 10. Closing one message lowers unlockCount, so the next frame opens
                    // the next message.
                    if(messageTimer == 0)
                    {
                        messageTimer = 1;
                        confirmSprites.setDirty(0, true);
                        // put the unlocked scene's name in place of the "x" in the template
                        int markerPos = "[x]\u5F00\u542F".indexOf("x");
                        String prefix = "[x]\u5F00\u542F".substring(0, markerPos);
                        // Each entry of unlockedScenes is used as an index into sceneNames.
                        String withName = (new StringBuffer()).append(prefix).append(DoudizhuTexts.sceneNames[canvas.unlockedScenes[unlockCount - 1]]).toString();
                        String message = (new StringBuffer()).append(withName).append("[x]\u5F00\u542F".substring(markerPos + 1)).toString();
                        dialog.wrapText(message);
                    } else
                    if(messageTimer > 10)
                    {
                        dialog.resetScroll();
                        confirmSprites.setDirty(0, false);
                        messageTimer = 0;
                        unlockCount--;
                        if(unlockCount < 0)
                            unlockCount = 0;
                    }
                    if(messageTimer > 0)
                        messageTimer++;
                    unlocksShown = false;
                }
            } else
            {
                unlocksShown = true;
            }
            if(unlocksShown)
            {
                moveDx = 0;
                moveDy = 0;
                // Any of these three held keys selects. waypoint still holds the value from the
                // previous frame's updateScene (or from command 60), so if no scene was under the
                // cursor then, pendingAction becomes -1.
                if(Main.MainCanvas.isKeyHeld(0x10000) || Main.MainCanvas.isKeyHeld(16) || Main.MainCanvas.isKeyHeld(0x4000))
                {
                    // On waypoint 13 after miniGamePlayed, the selection is replaced by the notice
                    // and pendingAction is left unchanged.
                    if(waypoint == 13 && Main.MainCanvas.miniGamePlayed)
                        confirmPending = true;
                    else
                        pendingAction = waypoint;
                } else
                if(Main.MainCanvas.isKeyHeld(0x8000))
                    pendingAction = 99;
                // Only one direction applies per frame, checked in the order 4, 8, 1, 2. Keys 4
                // and 8 move y by mapSettings[3], and keys 1 and 2 move x by mapSettings[2].
                if(Main.MainCanvas.isKeyHeld(4))
                {
                    moveDx = 0;
                    moveDy = -mapSettings[3];
                } else
                if(Main.MainCanvas.isKeyHeld(8))
                {
                    moveDx = 0;
                    moveDy = mapSettings[3];
                } else
                if(Main.MainCanvas.isKeyHeld(1))
                {
                    moveDx = -mapSettings[2];
                    moveDy = 0;
                } else
                if(Main.MainCanvas.isKeyHeld(2))
                {
                    moveDx = mapSettings[2];
                    moveDy = 0;
                }
                if(animReverse)
                    animFrame--;
                else
                    animFrame++;
                // The counter turns around at 12 and at 0. With tint = frame * 20, layer 7's tint
                // value swings between 0 and 240.
                if((animFrame + 13) % 13 == 12)
                    animReverse = true;
                else
                if((animFrame + 13) % 13 < 1)
                    animReverse = false;
                boolean idle = pendingAction == -1;
                // Runs after input, so a key held this frame moves the cursor in this same frame.
                updateScene();
                if(cursor != null)
                    cursor.advance();
                return pendingAction;
            }
        }
        return -1;
    }

    /**
     * Moves the cursor and camera, steps the follower, bus and car one frame, finds the unlocked
     * scene under the cursor and re-places every layer against the new scroll.
     */
    private void updateScene()
    {
        // Cleared so waypoint reflects only what lies under the cursor this frame.
        waypoint = -1;
        playerX += moveDx;
        playerY += moveDy;
        // Keeps the cursor between 10 and 230 across the view and between 10 and 310 down it. For
        // example, with scrollX -100 and playerX 340 the view x is 240, so playerX becomes 330.
        if(scrollX + playerX < 10)
            playerX = 10 - scrollX;
        if(scrollX + playerX > 230)
            playerX = 230 - scrollX;
        if(scrollY + playerY < 10)
            playerY = 10 - scrollY;
        if(scrollY + playerY > 310)
            playerY = 310 - scrollY;
        // The camera moves opposite to the cursor so the map scrolls with it, and clampCamera then
        // settles the final offset.
        scrollX -= moveDx;
        scrollY -= moveDy;
        clampCamera(scrollX, scrollY);
        stepTowards(2);
        // Each edge marker is shown only while the view is away from that map edge, where 0 and
        // -mapSettings[n] + 240 or 320 are the two scroll limits.
        sprites.setDirty(15, scrollY != 0);
        sprites.setDirty(16, scrollY != -mapSettings[1] + 320);
        sprites.setDirty(17, scrollX != 0);
        sprites.setDirty(18, scrollX != -mapSettings[0] + 240);
        sprites.tintFrame(7, (animFrame + 13) % 13 * 20);
        label.reset();
        sprites.setEntry(0, true, 1);
        sprites.setDirty(9, false);

        // Layer 5 stays visible whenever progress slot 12 is 1, even when that scene is not under
        // the cursor.
        if(canvas.progressData[12] == 1)
        {
            sprites.setDirty(5, true);
            sprites.setOffset(scrollX, scrollY, 0, 5);
        } else
        {
            sprites.setDirty(5, false);
        }
        sprites.setDirty(6, false);
        labelOffsetX = 0;
        labelOffsetY = 0;
        // Scenes are tested in index order, only when their progress value is 1, and the first hit
        // wins because of the break. So with overlapping areas the lower index is the one
        // labelled.
        for(int i = 0; i < DoudizhuTexts.sceneNames.length; i++)
            if(canvas.progressData[i] == 1)
            {
                if(i == 2)
                {
                    // Scene 2 is hit-tested against a 42 by 42 box at the bus's current view
                    // position, so that scene travels with the bus.
                    if(intersects(new short[] {
                        (short)(scrollX + busX), (short)(scrollY + busY), 42, 42
                    }))
                    {
                        waypoint = i;
                        showLabel((byte)i);
                        break;
                    }
                    continue;
                }
                // The frame data is used as a box of x, y, width and height in view coordinates,
                // which is the layout intersects reads.
                if(intersects(sprites.getFrameDataAt(0, i, scrollX, scrollY, 0)))
                {
                    waypoint = i;
                    showLabel((byte)i);
                    break;
                }
            }

        sprites.setOffset(scrollX + pigX, scrollY + pigY, 0, 13);
        sprites.setOffset(scrollX, scrollY, 0, 0);
        sprites.setOffset(scrollX + playerX, scrollY + playerY, 0, 14);
        // When the bus reaches its point, it heads for the next row. After the last row the index
        // wraps to 0 and the bus jumps straight to busPos[0] instead of driving there.
        if(stepTowards(0))
        {
            if(++busIndex >= busPos.length)
            {
                busIndex = 0;
                busX = busPos[busIndex][0];
                busY = busPos[busIndex][1];
            }
            // The bus sequence frame depends on the path leg: rows 0 to 2 use frame 0, rows 3 and
            // 4 use frame 1, and rows 5 to 11 use frame 2.
            switch(busIndex)
            {
            default:
                break;
            case 0: // '\0'
            case 1: // '\001'
            case 2: // '\002'
                sprites.setSequence(0, 0, true, 3);
                break;
            case 3: // '\003'
            case 4: // '\004'
                sprites.setSequence(0, 1, true, 3);
                break;
            case 5: // '\005'
            case 6: // '\006'
            case 7: // '\007'
            case 8: // '\b'
            case 9: // '\t'
            case 10: // '\n'
            case 11: // '\013'
                sprites.setSequence(0, 2, true, 3);
                break;
            }
        }
        sprites.setOffset(scrollX + busX, scrollY + busY, 0, 3);
        // The car moves the same way as the bus, with its own path and index.
        if(stepTowards(1))
        {
            if(++carIndex >= carPos.length)
            {
                carIndex = 0;
                carX = carPos[carIndex][0];
                carY = carPos[carIndex][1];
            }
            switch(carIndex)
            {
            default:
                break;
            case 0: // '\0'
            case 1: // '\001'
            case 2: // '\002'
            case 3: // '\003'
            case 4: // '\004'
            case 5: // '\005'
                sprites.setSequence(1, 1, true, 2);
                break;
            case 6: // '\006'
                sprites.setSequence(1, 2, true, 2);
                break;
            case 7: // '\007'
            case 8: // '\b'
            case 9: // '\t'
                sprites.setSequence(1, 2, true, 2);
                break;
            }
        }
        sprites.setOffset(scrollX, scrollY, 0, 1);
        sprites.setOffset(scrollX + carX, scrollY + carY, 0, 2);
        sprites.setOffset(scrollX, scrollY, 0, 7);
        sprites.setOffset(scrollX, scrollY, 0, 8);
        sprites.setOffset(scrollX, scrollY, 0, 4);
        sprites.setOffset(scrollX, scrollY, 0, 10);
        // drifting layers restart at mapSettings[0] once their position is no longer positive
        sprites.setOffset(scrollX + (mapSettings[6] <= 0 ? (mapSettings[6] = mapSettings[0]) : (mapSettings[6] += mapSettings[8])), scrollY + mapSettings[7], 0, 11);
        sprites.setOffset(scrollX + (mapSettings[9] <= 0 ? (mapSettings[9] = mapSettings[0]) : (mapSettings[9] += mapSettings[11])), scrollY + mapSettings[10], 0, 12);
    }

    public final void detachLayers()
    {
        // Called once loading has finished, after changeScene(7) has cleared the stage, so the map
        // layers are put on the stage here.
        canvas.stage.add(sprites);
        canvas.stage.add(label);
        canvas.stage.add(confirmSprites);
        canvas.stage.add(dialog);
    }

    private void showLabel(byte index)
    {
        label.setText(DoudizhuTexts.sceneNames[index]);
        label.setPosition(scrollX + playerX + 30, scrollY + playerY <= 270 ? scrollY + playerY : '\u010E', 0);
        switch(index)
        {
        case 0: // '\0'
            // With the label to the right of the cursor, the follower goes to the label's middle.
            // For example, a text width of 40 gives 30 + 20 - 17 = 33.
            labelOffsetX = 30 + (label.getTextWidth() >> 1) - 17;
            labelOffsetY = 0;
            break;

        case 1: // '\001'
            // For scenes 1, 3, 7 and 14 the label is placed at the cursor itself with anchor 24,
            // and the follower goes to its left. For example, width 40 gives -20 - 17 = -37.
            label.setPosition(scrollX + playerX, scrollY + playerY <= 270 ? scrollY + playerY : '\u010E', 24);
            labelOffsetX = -(label.getTextWidth() >> 1) - 17;
            labelOffsetY = 0;
            break;

        case 2: // '\002'
            labelOffsetX = 30 + (label.getTextWidth() >> 1) - 17;
            labelOffsetY = 0;
            break;

        case 3: // '\003'
            label.setPosition(scrollX + playerX, scrollY + playerY <= 270 ? scrollY + playerY : '\u010E', 24);
            labelOffsetX = -(label.getTextWidth() >> 1) - 17;
            labelOffsetY = 0;
            break;

        case 4: // '\004'
            labelOffsetX = 30 + (label.getTextWidth() >> 1) - 17;
            labelOffsetY = 0;
            break;

        case 5: // '\005'
            labelOffsetX = 30 + (label.getTextWidth() >> 1) - 17;
            labelOffsetY = 0;
            break;

        case 6: // '\006'
            labelOffsetX = 30 + (label.getTextWidth() >> 1) - 17;
            labelOffsetY = 0;
            break;

        case 7: // '\007'
            label.setPosition(scrollX + playerX, scrollY + playerY <= 270 ? scrollY + playerY : '\u010E', 24);
            labelOffsetX = -(label.getTextWidth() >> 1) - 17;
            labelOffsetY = 0;
            break;

        case 8: // '\b'
            labelOffsetX = 30 + (label.getTextWidth() >> 1) - 17;
            labelOffsetY = 0;
            break;

        case 9: // '\t'
            labelOffsetX = 30 + (label.getTextWidth() >> 1) - 17;
            labelOffsetY = 0;
            break;

        case 10: // '\n'
            labelOffsetX = 30 + (label.getTextWidth() >> 1) - 17;
            labelOffsetY = 0;
            // Scenes 10, 11, 12 and 14 also switch on an extra map layer while they are under the
            // cursor. updateScene hides layers 9 and 6 again at the start of each frame.
            sprites.setEntry(1, false, 1);
            break;

        case 11: // '\013'
            labelOffsetX = 30 + (label.getTextWidth() >> 1) - 17;
            labelOffsetY = 0;
            sprites.setOffset(scrollX, scrollY, 0, 9);
            sprites.setDirty(9, true);
            break;

        case 12: // '\f'
            labelOffsetX = 30 + (label.getTextWidth() >> 1) - 17;
            labelOffsetY = 0;
            sprites.setEntry(0, true, 5);
            sprites.setOffset(scrollX, scrollY, 0, 5);
            sprites.setDirty(5, true);
            break;

        case 13: // '\r'
            labelOffsetX = 30 + (label.getTextWidth() >> 1) - 17;
            labelOffsetY = 0;
            break;

        case 14: // '\016'
            label.setPosition(scrollX + playerX, scrollY + playerY <= 270 ? scrollY + playerY : '\u010E', 24);
            labelOffsetX = -(label.getTextWidth() >> 1) - 17;
            labelOffsetY = 0;
            sprites.setOffset(scrollX, scrollY, 0, 6);
            sprites.setDirty(6, true);
            break;
        }
    }

    /**
     * rect holds x, y, width and height in view coordinates. The cursor counts as a 2 by 2 point
     * at its view position, so with rect x 50 and width 42, view x from 49 to 92 hits.
     */
    private boolean intersects(short rect[])
    {
        if(rect[0] + rect[2] < scrollX + playerX)
            return false;
        if(rect[0] > scrollX + playerX + 1)
            return false;
        if(rect[1] + rect[3] < scrollY + playerY)
            return false;
        return rect[1] <= scrollY + playerY + 1;
    }

    /**
     * Moves one mover a single frame toward its target and returns true only when both its x and y
     * equal the target. Case 0 is the bus, case 1 the car and case 2 the follower. The bus and car
     * move at most 2 pixels per axis, and the follower at most mapSettings[4] and mapSettings[5].
     */
    private boolean stepTowards(int i)
    {
        boolean arrived = false;
        boolean reachedX = false;
        boolean reachedY = false;
        switch(i)
        {
        default:
            break;

        case 0: // '\0'
            // When the gap is 2 or less the step is the exact remainder, so the mover lands on the
            // target instead of overshooting. For example, x 10 toward 15 goes 12, 14, then 15.
            if(busX - busPos[busIndex][0] > 0)
                if(busX - busPos[busIndex][0] > 2)
                    busDx = -2;
                else
                    busDx = busPos[busIndex][0] - busX;
            else
            if(busX - busPos[busIndex][0] < -2)
                busDx = 2;
            else
                busDx = busPos[busIndex][0] - busX;
            if(busY - busPos[busIndex][1] > 0)
                if(busY - busPos[busIndex][1] > 2)
                    busDy = -2;
                else
                    busDy = busPos[busIndex][1] - busY;
            else
            if(busY - busPos[busIndex][1] < -2)
                busDy = 2;
            else
                busDy = busPos[busIndex][1] - busY;
            busX += busDx;
            busY += busDy;
            if(busX == busPos[busIndex][0])
                reachedX = true;
            if(busY == busPos[busIndex][1])
                reachedY = true;
            break;

        case 1: // '\001'
            if(carX - carPos[carIndex][0] > 0)
                if(carX - carPos[carIndex][0] > 2)
                    carDx = -2;
                else
                    carDx = carPos[carIndex][0] - carX;
            else
            if(carX - carPos[carIndex][0] < -2)
                carDx = 2;
            else
                carDx = carPos[carIndex][0] - carX;
            if(carY - carPos[carIndex][1] > 0)
                if(carY - carPos[carIndex][1] > 2)
                    carDy = -2;
                else
                    carDy = carPos[carIndex][1] - carY;
            else
            if(carY - carPos[carIndex][1] < -2)
                carDy = 2;
            else
                carDy = carPos[carIndex][1] - carY;
            carX += carDx;
            carY += carDy;
            if(carX == carPos[carIndex][0])
                reachedX = true;
            if(carY == carPos[carIndex][1])
                reachedY = true;
            break;

        case 2: // '\002'
            // The follower's x target includes labelOffsetX, while its y target is playerY itself.
            if(pigX - (playerX + labelOffsetX) > 0)
            {
                if(pigX - (playerX + labelOffsetX) > mapSettings[4])
                    pigDx = -mapSettings[4];
                else
                    pigDx = (playerX + labelOffsetX) - pigX;
            } else
            if(pigX - (playerX + labelOffsetX) < -mapSettings[4])
                pigDx = mapSettings[4];
            else
                pigDx = (playerX + labelOffsetX) - pigX;
            if(pigY - playerY > 0)
            {
                if(pigY - playerY > mapSettings[5])
                    pigDy = -mapSettings[5];
                else
                    pigDy = playerY - pigY;
            } else
            if(pigY - playerY < -mapSettings[5])
                pigDy = mapSettings[5];
            else
                pigDy = playerY - pigY;
            pigX += pigDx;
            pigY += pigDy;
            // Clamped after moving, so the follower never leaves the allowed area even if the
            // cursor's target point does.
            clampTarget(pigX, pigY);
            if(pigX == playerX)
                reachedX = true;
            if(pigY == playerY)
                reachedY = true;
            break;
        }
        if(reachedX && reachedY)
            arrived = true;
        return arrived;
    }

    /**
     * The first four tests hold the offsets between -(mapSettings[extent] - 240 or 320) and 0.
     * With mapSettings[0] = 480, for example, scrollX stays within -240 to 0. The last tests then
     * snap each axis to one end depending on where playerX and playerY lie.
     */
    private void clampCamera(int x, int y)
    {
        if(x > 0)
            scrollX = 0;
        if(x < -(mapSettings[0] - 240))
            scrollX = -(mapSettings[0] - 240);
        if(y > 0)
            scrollY = 0;
        if(y < -(mapSettings[1] - 320))
            scrollY = -(mapSettings[1] - 320);
        if(playerX < scrollX + 120)
            scrollX = 0;
        else
        if(playerX > mapSettings[0] - 120)
            scrollX = -(mapSettings[0] - 240);
        if(playerY < scrollY + 160)
            scrollY = 0;
        else
        if(playerY > mapSettings[1] - 160)
            scrollY = -(mapSettings[1] - 320);
    }

    /**
     * Keeps the follower between 0 and mapSettings[0] - 50 across, and between 0 and
     * mapSettings[1] - 100 down.
     */
    private void clampTarget(int x, int y)
    {
        if(x < 0)
            pigX = 0;
        if(x > mapSettings[0] - 50)
            pigX = mapSettings[0] - 50;
        if(y < 0)
            pigY = 0;
        if(y > mapSettings[1] - 100)
            pigY = mapSettings[1] - 100;
    }
}
