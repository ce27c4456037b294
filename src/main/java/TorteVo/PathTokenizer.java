/*
 * Splits a dotted path into tokens once in setPath, then hands them out in order through
 * nextToken, with hasMoreTokens guarding the cursor. Dots separate names, and a pair of dots
 * becomes its own ".." token. A bracketed part becomes a separate token: when ']' follows a quote,
 * the token skips the two characters after '[' and stops before the quote. Otherwise it keeps the
 * span from '[' through ']'.
 */
package TorteVo;

import java.util.Vector;

class PathTokenizer 
{
    private Vector	m_tokens = null;
    private int		m_position = 0;
    
    public void setPath(String path)
    {
        // Replaces any earlier tokens and rewinds the cursor. A null path throws
        // NullPointerException in parsePath, and an empty one yields no tokens.
        m_tokens = parsePath(path);
        m_position = 0;
    }

    /**
     * Returns null once the tokens run out or before setPath has been called.
     */
    public String nextToken()
    {
        String token = null;
        
        if ( (m_tokens != null) && hasMoreTokens() )
        {
            token = (String)m_tokens.get(m_position++);
        }

        return token;
    }

    public boolean hasMoreTokens()
    {
        return ( (m_tokens != null) && m_position < m_tokens.size() );
    }

    private static Vector parsePath(String path)
    {
        Vector	result = new Vector();
        int		currentEnd, tokenStart;
        int		strLen;
        // c starts as '0', so the first character never counts as following a dot or a quote.
        char	c = '0', prevChar;
        
        tokenStart = 0;
        
        strLen = path.length();

        if (strLen <= 0)
        {
            return result;
        }

        for (currentEnd = 0; currentEnd < strLen; currentEnd++)
        {
            prevChar = c;
            c = path.charAt(currentEnd);
            
            switch(c)
            {
                case '.':
                    // A dot right after a dot adds ".." instead of a name. For "a..b" the first
                    // dot emits a, the second emits "..", and the tail adds b.
                    if (prevChar == '.')
                    {
                        result.add("..");
                    }
                    else
                    {
                        // The length check skips empty names, such as after ']' or at the start of
                        // the path.
                        if ( (currentEnd - tokenStart) > 0 )
                        {
                            result.add(ByteEncoder.substring(path, tokenStart, currentEnd));
                        }
                    }
                    tokenStart = currentEnd + 1;
                    break;

                case '[':
                    if ( (currentEnd - tokenStart) > 0 )
                    {
                        result.add(ByteEncoder.substring(path, tokenStart, currentEnd));
                    }
                    // tokenStart stays on the '[' itself, so the bracket belongs to the next token
                    // rather than being dropped.
                    tokenStart = currentEnd;
                    break;

                case ']':
                    if (prevChar == '\'')
                    {
                        result.add(ByteEncoder.substring(path, tokenStart+2,currentEnd-1));
                    }
                    else
                    {
                        result.add(ByteEncoder.substring(path, tokenStart,currentEnd+1));
                    }
                    tokenStart = currentEnd + 1;
                    break;
            }
        }   

        // Text after the last separator, such as the b in "a.b", becomes the final token.
        if (tokenStart < strLen)
        {
            result.add(ByteEncoder.substringFrom(path, tokenStart));
        }
        
        return result;
    }
    
}
