-- Run at each connection: every statement is idempotent.
create domain if not exists amt as decimal(23, 10) default 0;
create domain if not exists dim as bigint default 0;

create table if not exists gl_accountbook (org bigint, bookstype bigint, startperiod bigint,
    comassist1 boolean default false, comassist2 boolean default false, localcurcount int default 0);

-- The detail and the summary balances.
create table if not exists t_gl_balance (fid bigint auto_increment primary key,
    forgid dim, fbooktypeid dim, fperiodid dim, faccountid dim, fassgrpid dim, faccounttableid dim,
    fcurrencyid dim, fmeasureunitid dim, fcomassist1id dim, fcomassist2id dim,
    fbeginfor amt, fbeginlocal amt, fbeginqty amt, fdebitfor amt, fcreditfor amt, fdebitlocal amt,
    fcreditlocal amt, fdebitqty amt, fcreditqty amt, fyeardebitfor amt, fyearcreditfor amt,
    fyeardebitlocal amt, fyearcreditlocal amt, fyeardebitqty amt, fyearcreditqty amt,
    fendfor amt, fendlocal amt, fendqty amt, fcount int default 0 not null,
    fbeginlocal2 amt, fdebitlocal2 amt, fcreditlocal2 amt, fyeardebitlocal2 amt, fyearcreditlocal2 amt, fendlocal2 amt,
    fbeginlocal3 amt, fdebitlocal3 amt, fcreditlocal3 amt, fyeardebitlocal3 amt, fyearcreditlocal3 amt, fendlocal3 amt);

create table if not exists t_gl_sumbalance (fid bigint auto_increment primary key,
    forgid dim, fbooktypeid dim, fperiodid dim, faccountid dim, fassgrpid dim, faccounttableid dim,
    fcurrencyid dim, fmeasureunitid dim, fcomassist1id dim, fcomassist2id dim,
    fbeginfor amt, fbeginlocal amt, fbeginqty amt, fdebitfor amt, fcreditfor amt, fdebitlocal amt,
    fcreditlocal amt, fdebitqty amt, fcreditqty amt, fyeardebitfor amt, fyearcreditfor amt,
    fyeardebitlocal amt, fyearcreditlocal amt, fyeardebitqty amt, fyearcreditqty amt,
    fendfor amt, fendlocal amt, fendqty amt, fcount int default 0 not null,
    fbeginlocal2 amt, fdebitlocal2 amt, fcreditlocal2 amt, fyeardebitlocal2 amt, fyearcreditlocal2 amt, fendlocal2 amt,
    fbeginlocal3 amt, fdebitlocal3 amt, fcreditlocal3 amt, fyeardebitlocal3 amt, fyearcreditlocal3 amt, fendlocal3 amt);
