       01  ACCT-ERR.
           05  ERR-CODE         PIC 9(4).
           05  ERR-TEXT         PIC X(60).
