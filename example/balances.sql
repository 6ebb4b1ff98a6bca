-- Org 100, book type 1: started in 202401, one extra local currency, no common assists.
insert into gl_accountbook (org, bookstype, startperiod, localcurcount) values (100, 1, 202401, 1);

-- Detail rows of 202401: account 1001 in two assist groups, and account 2001.
insert into t_gl_balance (forgid, fbooktypeid, fperiodid, faccountid, fassgrpid, fcurrencyid,
    fbeginlocal, fdebitlocal, fcreditlocal, fendlocal, fbeginlocal2, fdebitlocal2, fcreditlocal2, fendlocal2, fcount)
values (100, 1, 202401, 1001, 1, 1, 1000, 300, 200, 1100, 140, 42, 28, 154, 2),
    (100, 1, 202401, 1001, 2, 1, 500, 100, 0, 600, 70, 14, 0, 84, 1),
    (100, 1, 202401, 2001, 0, 1, -1500, 0, 400, -1900, -210, 0, 56, -266, 1);

-- Detail rows of 202402.
insert into t_gl_balance (forgid, fbooktypeid, fperiodid, faccountid, fassgrpid, fcurrencyid,
    fbeginlocal, fdebitlocal, fendlocal, fbeginlocal2, fdebitlocal2, fendlocal2, fcount)
values (100, 1, 202402, 1001, 1, 1, 1100, 50, 1150, 154, 7, 161, 1);

-- A stale summary row of 202402, carried on from the rebuilt 202401.
insert into t_gl_sumbalance (forgid, fbooktypeid, fperiodid, faccountid, fcurrencyid,
    fbeginlocal, fdebitlocal, fendlocal, fdebitlocal2, fcount)
values (100, 1, 202402, 1001, 1, 0, 50, 50, 7, 1);
