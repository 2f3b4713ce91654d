/*
 * Orders strings by their uppercased first character alone. Strings whose first code falls in
 * 65..90 come before all others. Within the same group, codes are compared by subtraction.
 */
package com.mimerex.jieyou.ui.main.message.weiget;

import java.util.Comparator;

public class ContactComparator implements Comparator<String>{
    @Override
    public int compare(String s, String t1) {
        // A one-character string's hashCode is that character's code. charAt(0) throws on an empty
        // string.
        int aValue = ("" + s.charAt(0)).toUpperCase().hashCode();
        int bValue = ("" + t1.charAt(0)).toUpperCase().hashCode();

        boolean aNotLetter = false;
        if(!(aValue >= 65 && aValue <= 90)){
            aNotLetter = true;
        }

        boolean bNotLetter = false;
        if(!(bValue >= 65 && bValue <= 90)){
            bNotLetter = true;
        }

        if(aNotLetter && !bNotLetter){
            return 1;
        }else if(!aNotLetter && bNotLetter){
            return -1;
        }

        return aValue - bValue;
    }
}
