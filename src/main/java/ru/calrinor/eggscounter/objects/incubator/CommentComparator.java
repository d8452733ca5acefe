/*
 * Sorts comments by date, earliest first; equal dates compare as 0.
 */
package ru.calrinor.eggscounter.objects.incubator;

import java.util.Comparator;

public class CommentComparator implements Comparator<Comment> {

    @Override
    public int compare(Comment o1, Comment o2) {
        if (o1.getDate() < o2.getDate())
            return -1;
        else if (o1.getDate() == o2.getDate())
            return 0;
        else
            return 1;
    }
}
