package com.dalleria.mvaccine.crypto;

public final class TlvParser
{
  public byte[] tagA = null;
  public byte[] tagB = null;
  public byte[] tagC = null;
  public byte[] tagD = null;
  public byte[] tagE = null;
  public byte[] tagF = null;
  public byte[] tagG = null;
  TlvReader key = null;

  public DerCodec codec = new DerCodec();
  int length;

  public TlvParser(byte[] data, int offset) throws CryptoException {
    this.length = parseAll(data, offset);
  }

  public int parseAll(byte[] data, int offset) throws CryptoException {
    int i = 0;

    DerNode node = this.codec.readSequence(data, offset);
    int j = node.contentLength;

    i = offset + node.headerLength;
    do {
      i += parseField(data, i);

      if (i < 0)
        throw new CryptoException(ParserStrings.decodeString(""));
    }
    while (i - offset < node.headerLength + j);

    return i - offset;
  }

  public int parseField(byte[] data, int offset)
    throws CryptoException
  {
    int i = 0;

    DerNode node = this.codec.readSequence(data, offset);
    int j = node.headerLength + offset;

    if (this.codec.compareRegion(EmptyArrays.EMPTY_6, 0, data, j, EmptyArrays.EMPTY_6.length) == 0)
    {
      i = j + EmptyArrays.EMPTY_6.length;

      node = this.codec.readOctetString(data, i);

      i += node.headerLength;
      this.tagA = new byte[node.value.length];
      System.arraycopy(node.value, 0, this.tagA, 0, node.value.length);
    }
    else
    {
      if (this.codec.compareRegion(EmptyArrays.EMPTY_7, 0, data, j, EmptyArrays.EMPTY_7.length) == 0)
      {
        i = j + EmptyArrays.EMPTY_7.length;

        node = this.codec.readOctetString(data, i);

        i += node.headerLength;
        this.tagB = new byte[node.value.length];
        System.arraycopy(node.value, 0, this.tagB, 0, node.value.length);
      }
      else
      {
        if (this.codec.compareRegion(EmptyArrays.EMPTY_8, 0, data, j, EmptyArrays.EMPTY_8.length) == 0)
        {
          i = j + EmptyArrays.EMPTY_8.length;

          // optional leading boolean
          if (data[i] == 1) {
            DerNode boolNode = this.codec.readBoolean(data, i);

            boolean constructed = boolNode.constructed;
            i += boolNode.headerLength;
          }

          node = this.codec.readOctetString(data, i);

          i += node.headerLength;
          this.tagC = new byte[node.value.length];
          System.arraycopy(node.value, 0, this.tagC, 0, node.value.length);
        }
        else
        {
          if (this.codec.compareRegion(EmptyArrays.EMPTY_9, 0, data, j, EmptyArrays.EMPTY_9.length) == 0)
          {
            i = j + EmptyArrays.EMPTY_9.length;

            if (data[i] == 1) {
              DerNode boolNode = this.codec.readBoolean(data, i);

              boolean constructed = boolNode.constructed;
              i += boolNode.headerLength;
            }

            node = this.codec.readOctetString(data, i);

            i += node.headerLength;
            this.key = new TlvReader(node.value);
          }
          else
          {
            if (this.codec.compareRegion(EmptyArrays.EMPTY_10, 0, data, j, EmptyArrays.EMPTY_10.length) == 0)
            {
              i = j + EmptyArrays.EMPTY_10.length;

              if (data[i] == 1) {
                DerNode boolNode = this.codec.readBoolean(data, i);

                i += boolNode.headerLength;
              }

              node = this.codec.readOctetString(data, i);

              i += node.headerLength;
              this.tagD = new byte[node.value.length];
              System.arraycopy(node.value, 0, this.tagD, 0, node.value.length);
            }
            else
            {
              if (this.codec.compareRegion(EmptyArrays.EMPTY_11, 0, data, j, EmptyArrays.EMPTY_11.length) == 0)
              {
                i = j + EmptyArrays.EMPTY_11.length;

                if (data[i] == 1) {
                  DerNode boolNode = this.codec.readBoolean(data, i);

                  i += boolNode.headerLength;
                }

                node = this.codec.readOctetString(data, i);

                i += node.headerLength;
                this.tagE = new byte[node.value.length];
                System.arraycopy(node.value, 0, this.tagE, 0, node.value.length);
              }
              else
              {
                if (this.codec.compareRegion(EmptyArrays.EMPTY_12, 0, data, j, EmptyArrays.EMPTY_12.length) == 0)
                {
                  i = j + EmptyArrays.EMPTY_12.length;

                  if (data[i] == 1) {
                    DerNode boolNode = this.codec.readBoolean(data, i);

                    i += boolNode.headerLength;
                  }

                  node = this.codec.readOctetString(data, i);

                  i += node.headerLength;
                  this.tagF = new byte[node.value.length];
                  System.arraycopy(node.value, 0, this.tagF, 0, node.value.length);
                }
                else
                {
                  if (this.codec.compareRegion(EmptyArrays.EMPTY_13, 0, data, j, EmptyArrays.EMPTY_13.length) == 0)
                  {
                    i = j + EmptyArrays.EMPTY_13.length;

                    if (data[i] == 1) {
                      DerNode boolNode = this.codec.readBoolean(data, i);

                      i += boolNode.headerLength;
                    }

                    node = this.codec.readOctetString(data, i);

                    i += node.headerLength;
                    this.tagG = new byte[node.value.length];
                    System.arraycopy(node.value, 0, this.tagG, 0, node.value.length);
                  }
                  else {
                    // unknown field: skip its content
                    i = j + node.contentLength;
                  }
                }
              }
            }
          }
        }
      }
    }return i - offset;
  }
}
