package co.uk.ralvavex.swooshapp.model;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import co.uk.ralvavex.swooshapp.R;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Keyboard
{

  private long id;
  private String name;
  private int row;
  private int col;
  private int lsRow;
  private int lsCol;
  private int poRow;
  private int poCol;
  private int rowMargin = 12; // percentage of row height expressed in percentage value applied to row height
  private int colMargin = 12;
  /**
   * Used as the row or column count when both the orientation-specific value and row/col are 0.
   */
  private int defaultColRow = 4;
  private ArrayList<Key> keys = new ArrayList<Key>();

  public Keyboard()
  {
  }

  public long getId()
  {
    return id;
  }

  public void setId(long id)
  {
    this.id = id;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public int getRow()
  {
    return row;
  }

  public void setRow(int row)
  {
    this.row = row;
  }

  public int getCol()
  {
    return col;
  }

  public void setCol(int col)
  {
    this.col = col;
  }

  /**
   * Resolved lazily: 0 falls back to row, then to defaultColRow. The result is stored, so later
   * changes to row no longer affect it. The same applies to the other three orientation getters.
   */
  public int getLsRow()
  {
    if (this.lsRow == 0) {
      this.lsRow = this.row;
    }

    if (this.lsRow == 0) {
      this.lsRow = this.defaultColRow;
    }

    return lsRow;
  }

  public void setLsRow(int lsRow)
  {
    this.lsRow = lsRow;
  }

  public int getLsCol()
  {
    if (this.lsCol == 0) {
      this.lsCol = this.col;
    }

    if (this.lsCol == 0) {
      this.lsCol = this.defaultColRow;
    }

    return lsCol;
  }

  public void setLsCol(int lsCol)
  {
    this.lsCol = lsCol;
  }

  public int getPoRow()
  {
    if (this.poRow == 0) {
      this.poRow = this.row;
    }

    if (this.poRow == 0) {
      this.poRow = this.defaultColRow;
    }

    return poRow;
  }

  public void setPoRow(int poRow)
  {
    this.poRow = poRow;
  }

  public int getPoCol()
  {
    if (this.poCol == 0) {
      this.poCol = this.col;
    }

    if (this.poCol == 0) {
      this.poCol = this.defaultColRow;
    }
    return poCol;
  }

  public void setPoCol(int poCol)
  {
    this.poCol = poCol;
  }

  public int getRowMargin()
  {
    return rowMargin;
  }

  public void setRowMargin(int rowMargin)
  {
    this.rowMargin = rowMargin;
  }

  public int getColMargin()
  {
    return colMargin;
  }

  public void setColMargin(int colMargin)
  {
    this.colMargin = colMargin;
  }

  public ArrayList<Key> getKeys()
  {
    return keys;
  }

  /**
   * Replaces the whole list with the one passed in; it is not copied.
   */
  public void setKey(ArrayList<Key> keys)
  {
    this.keys = keys;
  }

  public void addKey(Key key)
  {
    keys.add(key);
  }

  /**
   * Width in pixels of a key, given x columns across space pixels with x-1 gaps between them. When
   * column equals x, it returns the last key's width. Example: space 1000, spacing 10, x 4 equal to
   * col: wid 970, normal keys 970/4 = 242, last key 970 - 3*242 = 244.
   */
  public int calculateKeyWidth(Context ctx, int x, int column, int space)
  {
    Resources res = ctx.getResources();
    int spacing = res.getDimensionPixelSize(R.dimen.button_spacing);
    int dif = x - 1;
    int wid = space - (dif * spacing);

    // if are on left as opposed to last column...
    if (x < this.getCol()) {
      if (this.colMargin > 0) {
        int keyWidth = wid / x;
        int reduction = (keyWidth * this.colMargin) / 100;
        wid = wid - reduction;
      }
    }

    if (x == column) {
      // wid / x is integer division, so Math.round has nothing to round. The last key absorbs the
      // truncated pixels.
      int i = Math.round(wid / x);
      int r = dif * i;
      // nb: (wid reduced by [number of normal sized keys * key width]) ...so is the width that the last key can be to fill space
      return wid - r; // if rounding results in 1px gap on right this might accommodate it...
    }

    return Math.round(wid / x);

  }

  /**
   * Height of a key spanning rs rows from row r, out of y rows. Spanned keys also take the rs-1
   * gaps inside them. Example: space 800, spacing 10, y 4: height 760, unit 190. A key with rs 2
   * ending on the last row gets 760 - 190*2 + 10 = 390.
   */
  public int calculateKeyHeight(Context ctx, int y, int r, int rs, int space)
  {
    Resources res = ctx.getResources();
    int spacing = res.getDimensionPixelSize(R.dimen.button_spacing);
    // Subtracts y gaps, one more than the width calculation's x-1.
    int height = space - (y * spacing); // total height minus total spacing betwen rows

    if (y < this.getRow()) {
      if (rowMargin > 0) {
        int keyHeight = height / y;
        int reduction = (keyHeight * rowMargin) / 100;
        height = height - reduction;
      }
    }

    // A key ending on the last row takes whatever height is left after the rows above it.
    if (y == r + rs - 1) {
      int i = Math.round(height / y);
      int z = i * (y - rs);
      return height - z + ((rs - 1) * spacing);
    }

    int i = Math.round(height / y);
    return (i * rs) + ((rs - 1) * spacing);
  }

  public int getColumnsForOrientation(Context c)
  {
    Configuration cf = c.getResources().getConfiguration();
    // if portrait return poCol else return lsCol
    if (cf.orientation == Configuration.ORIENTATION_PORTRAIT) {
      return getPoCol();
    } else {
      return getLsCol();
    }
  }

  public int getRowsForOrientation(Context c)
  {
    Configuration cf = c.getResources().getConfiguration();
    // if portrait return poRow else return lsRow
    if (cf.orientation == Configuration.ORIENTATION_PORTRAIT) {
      return getPoRow();
    } else {
      return getLsRow();
    }
  }

  @Override
  public String toString()
  {
    return "Keyboard{" +
      "id=" + id +
      ", name='" + name + '\'' +
      ", row=" + row +
      ", col=" + col +
      ", lsRow=" + lsRow +
      ", lsCol=" + lsCol +
      ", poRow=" + poRow +
      ", poCol=" + poCol +
      ", rowMargin=" + rowMargin +
      ", colMargin=" + colMargin +
      '}';
  }


}
