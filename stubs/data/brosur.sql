-- Sample data of the brochure server, for its stand-in (stubs/server/standin/SqlServerStandIn.java, which
-- stands in for Microsoft SQL Server): run by H2 in MSSQLServer mode when the stand-in starts.
-- Firm 1 is active. Brochures 1..12 are active, 13 is inactive (never shows), 14 is the ad row.
-- Order on the list is SIRA ASC, ID DESC, 5 rows on the first page and 6 on the next: 1 2 14 3 4 | 5 6 7 8 9 10 | 11 12.
-- BITIS (start) and BITIS2 (end) are days from the start day, so that each label of BrosurListesi
-- shows on a row: 1 Bugün Başladı, 2 Yarın Başlıyor, 3 Başlamasına 4 Gün, 4 Süresi Dolmuş,
-- 5 Son Gün, 6 Yarın Son, 7 Son 3 Gün; 8..12 show none (end more than 2 days away).

CREATE TABLE BROSUR_FIRMA (ID INT PRIMARY KEY, AD NVARCHAR(100), DURUM INT);

CREATE TABLE BROSUR_BROSURLER (ID INT PRIMARY KEY, AD NVARCHAR(200), FID INT, RESIM NVARCHAR(200),
    BITIS DATETIME, BITIS2 DATETIME, BILDIRIM INT, LINK NVARCHAR(500), DURUM INT, SIRA INT, SAYFA INT, B INT);

CREATE TABLE BROSUR_SAYFA (ID INT IDENTITY PRIMARY KEY, BID INT, RESIM NVARCHAR(200), DURUM INT, SIRA INT);

CREATE TABLE BROSUR_BILDIRIM (FID INT, FIRMA NVARCHAR(100), BID INT, DURUM INT);

INSERT INTO BROSUR_FIRMA (ID, AD, DURUM) VALUES (1, 'Bim', 1);

-- ID, AD, FID, RESIM, BITIS, BITIS2, BILDIRIM, LINK, DURUM, SIRA, SAYFA, B
INSERT INTO BROSUR_BROSURLER (ID, AD, FID, RESIM, BITIS, BITIS2, BILDIRIM, LINK, DURUM, SIRA, SAYFA, B) VALUES
    (1, 'Haftanın Fırsatları', 1, 'kapak.jpg', DATEADD(DAY, 0, CAST(GETDATE() AS DATE)), DATEADD(DAY, 6, CAST(GETDATE() AS DATE)),
        0, NULL, 1, 1, 3, 0),
    (2, 'Mutfak Gereçleri', 1, 'kapak.jpg', DATEADD(DAY, 1, CAST(GETDATE() AS DATE)), DATEADD(DAY, 7, CAST(GETDATE() AS DATE)),
        0, NULL, 1, 2, 3, 0),
    (3, 'Bahçe ve Kamp', 1, 'kapak.jpg', DATEADD(DAY, 4, CAST(GETDATE() AS DATE)), DATEADD(DAY, 10, CAST(GETDATE() AS DATE)),
        0, NULL, 1, 3, 3, 0),
    (4, 'Kış Ürünleri', 1, 'kapak.jpg', DATEADD(DAY, -10, CAST(GETDATE() AS DATE)), DATEADD(DAY, -1, CAST(GETDATE() AS DATE)),
        0, NULL, 1, 4, 3, 0),
    (5, 'Temizlik Ürünleri', 1, 'kapak.jpg', DATEADD(DAY, -6, CAST(GETDATE() AS DATE)), DATEADD(DAY, 0, CAST(GETDATE() AS DATE)),
        0, NULL, 1, 5, 3, 0),
    (6, 'Kahvaltılık', 1, 'kapak.jpg', DATEADD(DAY, -6, CAST(GETDATE() AS DATE)), DATEADD(DAY, 1, CAST(GETDATE() AS DATE)),
        0, NULL, 1, 6, 3, 0),
    (7, 'Elektronik', 1, 'kapak.jpg', DATEADD(DAY, -6, CAST(GETDATE() AS DATE)), DATEADD(DAY, 2, CAST(GETDATE() AS DATE)),
        0, NULL, 1, 7, 3, 0),
    (8, 'Okula Dönüş', 1, 'kapak.jpg', DATEADD(DAY, -1, CAST(GETDATE() AS DATE)), DATEADD(DAY, 5, CAST(GETDATE() AS DATE)),
        0, NULL, 1, 8, 3, 0),
    (9, 'Ev Tekstili', 1, 'kapak.jpg', DATEADD(DAY, -2, CAST(GETDATE() AS DATE)), DATEADD(DAY, 6, CAST(GETDATE() AS DATE)),
        0, NULL, 1, 9, 3, 0),
    (10, 'Oyuncak', 1, 'kapak.jpg', DATEADD(DAY, -3, CAST(GETDATE() AS DATE)), DATEADD(DAY, 4, CAST(GETDATE() AS DATE)),
        0, NULL, 1, 10, 3, 0),
    (11, 'Kişisel Bakım', 1, 'kapak.jpg', DATEADD(DAY, -4, CAST(GETDATE() AS DATE)), DATEADD(DAY, 3, CAST(GETDATE() AS DATE)),
        0, NULL, 1, 11, 3, 0),
    (12, 'İçecekler', 1, 'kapak.jpg', DATEADD(DAY, -5, CAST(GETDATE() AS DATE)), DATEADD(DAY, 8, CAST(GETDATE() AS DATE)),
        0, NULL, 1, 12, 3, 0),
    (13, 'Eski Kampanya', 1, 'kapak.jpg', DATEADD(DAY, -3, CAST(GETDATE() AS DATE)), DATEADD(DAY, 4, CAST(GETDATE() AS DATE)),
        0, NULL, 0, 6, 3, 0),
    (14, 'Reklam', 1, 'reklam.jpg', DATEADD(DAY, -1, CAST(GETDATE() AS DATE)), DATEADD(DAY, 6, CAST(GETDATE() AS DATE)),
        1, 'https://www.flyerapp.example/kampanya', 1, 3, 0, 1);

-- Three pages, s1.jpg s2.jpg s3.jpg, for each of brochures 1..12.
INSERT INTO BROSUR_SAYFA (BID, RESIM, DURUM, SIRA)
SELECT b.ID, CONCAT('s', n.X, '.jpg'), 1, n.X
FROM BROSUR_BROSURLER b CROSS JOIN (VALUES (1), (2), (3)) AS n(X)
WHERE b.ID <= 12 ORDER BY b.ID, n.X;

INSERT INTO BROSUR_BILDIRIM (FID, FIRMA, BID, DURUM) VALUES
    (1, 'Bim', 1, 1),
    (1, 'Bim', 2, 1),
    (1, 'Bim', 3, 1);
