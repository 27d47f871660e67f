/*
 * Keeps Sprite nodes in a list linked both ways through the nodes' own fields: parent points from
 * head toward tail, and next points back toward head. Nodes removed from the list go onto a free
 * chain tracked by spare, firstFree and lastFree. addLast moves a node from wherever it is linked
 * onto the tail. When the list is empty, takeFirst and removeAt instead hand out free-chain nodes
 * in turn.
 */
package unnamed;

public final class NodeRing
{
    private Sprite head;
    private Sprite tail;
    
    private Sprite firstFree;
    private Sprite lastFree;
    private Sprite spare;
    
    public NodeRing(Sprite[] aNodes)
    {
        // Fewer than two nodes leaves the list empty, with no links set.
        if (aNodes == null || aNodes.length < 2)
            return;
            
        head = aNodes[0];
        tail = aNodes[aNodes.length - 1];
        
        for (int i = 0; i < aNodes.length; i++)
        {
            if (i < aNodes.length - 1)
                aNodes[i].setParent(aNodes[i + 1]);
            else
                aNodes[i].setParent(null);
                
            if (i > 0)            
                aNodes[i].setNext(aNodes[i - 1]);
            else
                aNodes[i].setNext(null);
        }
     }

    public final Sprite takeFirst()
    {      
        if (head != null)
        {
            if(head.getParent() != null)
                head.getParent().setNext(null);
            
            // The head's parent is its successor, and it becomes the new head once the old head is
            // detached.
            Sprite oldHead = head.getParent();
            head.setParent(null);
            // The free chain uses the same links: the newest freed node's next points at the
            // previous spare, and that node's parent points back at it, so walking parent from
            // firstFree visits nodes in the order they were freed.
            if(spare != null)
            {
                head.setNext(spare);
                spare.setParent(head);                
            } 
            
            spare = head;
            if (lastFree == null)
                lastFree = head;
            if (firstFree == null)
                firstFree = head;
            if (tail == head)
                tail = null;
            Sprite tempHead = head;
            head = oldHead;
            
            return tempHead;
        } else
        {
            // With no live nodes, this walks the free chain from lastFree along parent links. It
            // returns one node per call without unlinking it, and starts again at firstFree once
            // the walk runs off the end.
            Sprite tmpFirstFree = lastFree;
            if (lastFree == null)
            {
                lastFree = firstFree;
                tmpFirstFree = lastFree;
            }
            
            lastFree = lastFree.getParent();
            return tmpFirstFree;
        }
    }
    
    public final int size()
    {
        int i = 0;
        
        Sprite n = head;
        
        while (n != null)
        {
            n = n.getParent();
            
            i++;
        }
        
        return i;
    }

    public final Sprite removeAt(int aIndex)
    {   
        if (head != null)
        {
            Sprite oldOne = head;
            
            for (int i = 0; i < aIndex; i++)
            {                
                if (oldOne != null)            
                    oldOne = oldOne.getParent();
            }

            if (oldOne != null && oldOne == head)
            {
                head = oldOne.getParent();
                if (head != null)
                    head.setNext(null);
            }
            else if (oldOne != null && oldOne != tail)
            {
                // Splicing out a middle node: for A, B, C and removeAt(1), oldOne is B, A's parent
                // becomes C and C's next becomes A.
                oldOne.getNext().setParent(oldOne.getParent());
                oldOne.getParent().setNext(oldOne.getNext());
            } else 
            {
                tail = oldOne.getNext();
                tail.setParent(null);
            }
            
            oldOne.setNext(null);
            oldOne.setParent(null);
            
            if(spare != null)
            {
                oldOne.setNext(spare);
                spare.setParent(oldOne);
            }
            
            spare = oldOne;
            if (lastFree == null)
                lastFree = oldOne;
            if (firstFree == null)
                firstFree = oldOne;
            // A one-node list is emptied here: the head branch already cleared head, and this
            // clears tail.
            if (tail == oldOne)
                tail = null;
                        
            return oldOne;
        } else
        {
            Sprite tmpFirstFree = lastFree;
            if (lastFree == null)
            {
                lastFree = firstFree;
                tmpFirstFree = lastFree;
            }
            
            lastFree = lastFree.getParent();
            return tmpFirstFree;
        }
    }
    
    public final void addLast(Sprite aNode)
    {
        // Unlinks the node from whichever chain holds it by joining its neighbours, then moves any
        // free-chain pointer that named it onto a neighbour.
        if(aNode.getNext() != null)
            aNode.getNext().setParent(aNode.getParent());
        
        if(aNode.getParent() != null)
            aNode.getParent().setNext(aNode.getNext());
        
        if (lastFree == aNode)
            lastFree = aNode.getParent();
        
        if (firstFree == aNode)
            firstFree = aNode.getParent();
        
        if (spare == aNode)
            spare = aNode.getNext();
        
        aNode.setParent(null);
        // On an empty list the node becomes both head and tail.
        if (head == null)
        {
            head = aNode;
            head.setNext(null);
        }
        
        if (tail != null)
        {
            aNode.setNext(tail);
            tail.setParent(aNode);
        } else
        {
            aNode.setNext(null);
        }
        
        tail = aNode;
    }
    
    public final Sprite getHead()
    {
        return head;
    }
    
    public final Sprite getTail()
    {
        return tail;
    }
    
    public final Sprite getSpare()
    {
        return spare;
    }
}
