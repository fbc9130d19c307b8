package com.lanravo.util;

/**
 * Ring buffer of the last count key presses. Slots not yet written are null and never equal a key,
 * so a match needs enough presses first.
 */
public class KeySequence {

    private Integer[] lastKeys;
    private int head;

    public KeySequence(int count) {
        this.lastKeys = new Integer[count];
        this.head = 0;
    }

    public void addKeyPress(int key) {
        // saves the latest keypress and advances head pointer to take the place of
        // the oldest keypress in the array
        lastKeys[head] = key;
        head = (head + 1) % lastKeys.length;
    }

    public boolean equals(Integer[] keys) {
        // A pattern longer than the buffer can never match.
        if (keys.length > lastKeys.length) return false;

        // goes backwards from the head (latest keypress) checking if the entire
        // length of keys is equal to the latest keypresses
        int index = (head + (lastKeys.length - keys.length)) % lastKeys.length;
        for (int i = 0; i < keys.length; i++) {
            if (!keys[i].equals(lastKeys[(index + i) % lastKeys.length]))
                return false;
        }

        return true;
    }
}
